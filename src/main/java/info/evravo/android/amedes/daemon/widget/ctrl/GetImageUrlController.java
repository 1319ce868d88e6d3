/*
 * On GET_IMAGE_URL_KICKED, shows a loading message and requests the current and/or future rainfall
 * image URLs for the body's location. When only one kind is required, its handler stores the
 * response and sends GET_IMAGE_KICKED at once. When both are required, each handler stores its
 * object and checks for the other's while holding the SYNC lock, so whichever finishes second
 * forwards the filled message body. A failure only shows an error.
 */
package info.evravo.android.amedes.daemon.widget.ctrl;

import info.evravo.amedes.common.model.entity.GetCurrentRainfallAreaImageUrlResponseObject;
import info.evravo.amedes.common.model.entity.GetFutureRainfallAreaImageUrlsResponseObject;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.common.model.net.GetCurrentRainfallAreaImageUrlModel;
import info.evravo.android.amedes.common.model.net.GetFutureRainfallAreaImageUrlsModel;
import info.evravo.android.amedes.daemon.common.ctrl.msg.AmedesDaemonMessageTypeEnum;
import info.evravo.android.amedes.daemon.widget.model.entity.WidgetMessageBody;
import info.evravo.android.chocochip.model.net.IHttpApiResponseHandler;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;

import java.net.HttpURLConnection;

/**
 * Get current and future rainfall image urls
 */
public class GetImageUrlController extends WidgetControllerBase {
	private WidgetMessageBody messageBody;
	private static final Object SYNC = new Object();

	@Override
	public void receiveMessage(GlobalMessageEnvelope msg) {
		super.receiveMessage(msg);
		if (msg.getGlobalMessageType().equals(AmedesDaemonMessageTypeEnum.GET_IMAGE_URL_KICKED)) {
			messageBody = getMessageBody(msg, WidgetMessageBody.class);

			setLoadingMessage(messageBody.getRemoteViews(),
					R.string.widget_loading_message_getting_pinpoint_rainfall);
			if (isCurrentRainfallRequired()) {
				GetCurrentRainfallAreaImageUrlModel.get(messageBody.getLocation(),
						new GetCurrentUrlHandler(), getContext());
			}

			if (isFutureRainfallRequired()) {
				GetFutureRainfallAreaImageUrlsModel.get(messageBody.getLocation(),
						getFutureRainfallInterval(), new GetFutureUrlHandler(), getContext());
			}
		}
	}

	private class GetCurrentUrlHandler implements IHttpApiResponseHandler<GetCurrentRainfallAreaImageUrlResponseObject> {
		@Override
		public void onSuccess(GetCurrentRainfallAreaImageUrlResponseObject response) {
			// Only current rainfall is wanted, so there is nothing to wait for.
			if (!isFutureRainfallRequired()) {
				messageBody.setCurrentImageUrlObject(response);
				sendMessage(AmedesDaemonMessageTypeEnum.GET_IMAGE_KICKED, messageBody);
			} else {
				synchronized (SYNC) {
					// Setting and checking under the same lock means the second handler to run
					// sees the first's object and sends, and the first does not.
					messageBody.setCurrentImageUrlObject(response);
					// If get current image url is called after get future image url,
					// start GET_IMAGE_KICKED here.
					if (messageBody.getFutureImageUrlObject() != null) {
						sendMessage(AmedesDaemonMessageTypeEnum.GET_IMAGE_KICKED, messageBody);
					}
				}
			}
		}

		@Override
		public void onFailure(HttpURLConnection connection, Throwable throwable) {
			// The other handler then finds this object missing, so GET_IMAGE_KICKED is not sent.
			setErrorContents(R.string.widget_get_image_url_failed, messageBody.getRemoteViews());
		}
	}

	private class GetFutureUrlHandler implements
			IHttpApiResponseHandler<GetFutureRainfallAreaImageUrlsResponseObject> {
		@Override
		public void onSuccess(GetFutureRainfallAreaImageUrlsResponseObject response) {
			// Only future rainfall is wanted, so this response is forwarded at once.
			if (!isCurrentRainfallRequired()) {
				messageBody.setFutureImageUrlObject(response);
				sendMessage(AmedesDaemonMessageTypeEnum.GET_IMAGE_KICKED, messageBody);
			} else {
				synchronized (SYNC) {
					messageBody.setFutureImageUrlObject(response);
					// If get future image url is called after get current image url,
					// start GET_IMAGE_KICKED here.
					if (messageBody.getCurrentImageUrlObject() != null) {
						sendMessage(AmedesDaemonMessageTypeEnum.GET_IMAGE_KICKED, messageBody);
					}
				}
			}
		}

		@Override
		public void onFailure(HttpURLConnection connection, Throwable throwable) {
			setErrorContents(R.string.widget_get_image_url_failed, messageBody.getRemoteViews());
		}
	}
}
