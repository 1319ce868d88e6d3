/*
 * Downloads the current and future rainfall area images, builds one widget part per image, and
 * lays the parts into the widget. A part shows a caption time and a rainfall-intensity image for
 * the widget's location. The two download handlers share parts, urlToRemoteViewsMap and
 * handleCount under the SYNC lock. handleCount starts at the number of requests sent and each
 * success handler decrements it, so goNext runs when a success handler brings it to zero. goNext
 * fills and pushes the widget, sends the reverse-geocoding and rainfall-alarm messages, recycles
 * the downloaded bitmaps and reports GET_IMAGE complete.
 */
package info.evravo.android.amedes.daemon.widget.ctrl;

import android.graphics.Bitmap;
import android.widget.RemoteViews;

import info.evravo.amedes.common.model.entity.GetCurrentRainfallAreaImageUrlResponseObject;
import info.evravo.amedes.common.model.entity.RainfallAmountColor;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrlsResponseObjectBase;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.base.constants.AmedesConstants;
import info.evravo.android.amedes.common.model.entity.FutureRainfallAreaMapImagesSet;
import info.evravo.android.amedes.common.model.logic.GetRainfallAmountImageModel;
import info.evravo.android.amedes.common.model.logic.LocationInBitmapModel;
import info.evravo.android.amedes.common.model.net.GetCurrentRainfallAreaImageModel;
import info.evravo.android.amedes.common.model.net.GetFutureRainfallAreaImagesModel;
import info.evravo.android.amedes.common.model.net.IFutureRainfallAreaimagesResponseHandler;
import info.evravo.android.amedes.daemon.common.ctrl.msg.AmedesDaemonMessageTypeEnum;
import info.evravo.android.amedes.daemon.common.model.entity.CurrentUrlImageSet;
import info.evravo.android.amedes.daemon.common.model.entity.RainfallInfoEntity;
import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;
import info.evravo.android.amedes.daemon.widget.base.AmedesWidgetMode;
import info.evravo.android.amedes.daemon.widget.model.entity.WidgetMessageBody;
import info.evravo.android.chocochip.model.net.IHttpImageResponseHandler;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.DisplayMetricsUtil;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GetImageController extends WidgetControllerBase {
	/**
	 * Replaced on each GET_IMAGE_KICKED message; both handlers and goNext read it, and
	 * createImageParts writes rainfall info into it.
	 */
	private WidgetMessageBody messageBody;
	/**
	 * Display order: the current part is inserted at index 0, and future parts are appended in the
	 * order the response map iterates.
	 */
	private List<RemoteViews> parts;
	/**
	 * Lets small mode look up the single part for a chosen image URL; URLs whose image was null or
	 * recycled have no entry.
	 */
	private Map<RainfallAreaImageUrl, RemoteViews> urlToRemoteViewsMap;
	/**
	 * Count of downloads whose success callback has not yet run; the handlers decrement it only
	 * while holding SYNC.
	 */
	private Integer handleCount;
	/**
	 * Being static, this lock is shared by every instance of this controller.
	 */
	private static final Object SYNC = new Object();
	/**
	 * Kept so goNext can pick the most immediate or heaviest rainfall and then recycle the bitmap.
	 */
	private CurrentUrlImageSet currentUrlImageSet;
	private FutureRainfallAreaMapImagesSet futureUrlImagesSet;

	// Order by date
	private List<ContentTypePreferenceModel.ContentType> futureRainfallContentsTypes
			= new ArrayList<ContentTypePreferenceModel.ContentType>() {
		{
			// The position in this list matches the index into getFutureUrls() used by goNext,
			// e.g. TWO_HOUR_FUTURE_RAINFALL at index 1 selects getFutureUrls().get(1).
			add(ContentTypePreferenceModel.ContentType.ONE_HOUR_FUTURE_RAINFALL);
			add(ContentTypePreferenceModel.ContentType.TWO_HOUR_FUTURE_RAINFALL);
			add(ContentTypePreferenceModel.ContentType.THREE_HOUR_FUTURE_RAINFALL);
			add(ContentTypePreferenceModel.ContentType.FOUR_HOUR_FUTURE_RAINFALL);
			add(ContentTypePreferenceModel.ContentType.FIVE_HOUR_FUTURE_RAINFALL);
			add(ContentTypePreferenceModel.ContentType.SIX_HOUR_FUTURE_RAINFALL);
		}
	};

	@Override
	public void receiveMessage(GlobalMessageEnvelope msg) {
		super.receiveMessage(msg);
		if (msg.getGlobalMessageType().equals(AmedesDaemonMessageTypeEnum.GET_IMAGE_KICKED)) {
			messageBody = getMessageBody(msg, WidgetMessageBody.class);

			// Clear lists
			parts = new ArrayList<RemoteViews>();
			// Fresh collections per message, so parts from an earlier run are never re-added.
			urlToRemoteViewsMap = new HashMap<RainfallAreaImageUrl, RemoteViews>();
			handleCount = 0;

			// Both increments happen before either request starts, so the first completion cannot
			// find zero while the second request is still pending.
			if (isCurrentRainfallRequired()) handleCount++;
			if (isFutureRainfallRequired()) handleCount++;

			if (isCurrentRainfallRequired()) {
				GetCurrentRainfallAreaImageModel.get(
						messageBody.getCurrentImageUrlObject(), new GetCurrentImageHandler(), getContext());
			}
			if (isFutureRainfallRequired()) {
				GetFutureRainfallAreaImagesModel.get(
						messageBody.getFutureImageUrlObject(), new GetFutureImageHandler(), getContext());
			}
		}
	}

	private class GetCurrentImageHandler implements IHttpImageResponseHandler {
		@Override
		public void onSuccess(Bitmap image) {
			synchronized (SYNC) {
				handleCount--;
				// A null image still counts as handled, so goNext can proceed with the parts that
				// exist.
				if (image == null) {
					if (handleCount == 0) goNext();
					return;
				}

				// Small width by default; LARGE mode overrides it.
				int width = DisplayMetricsUtil.dipToPixcel(AmedesConstants.WIDGET_SMALL_IMAGE_WIDTH, getContext());
				if (messageBody.getWidgetMode().equals(AmedesWidgetMode.LARGE)) {
					width = DisplayMetricsUtil.dipToPixcel(AmedesConstants.WIDGET_LARGE_IMAGE_WIDTH, getContext());
				}

				RemoteViews part = createImageParts(
						messageBody.getCurrentImageUrlObject(),
						R.layout.widget_parts,
						"",
						messageBody.getCurrentImageUrlObject().getCurrentUrl().getCalendar().getTime(),
						image, width, true);
				// Null means the bitmap was already recycled; the count is still honoured.
				if (part == null) {
					if (handleCount == 0) goNext();
					return;
				}

				currentUrlImageSet = new CurrentUrlImageSet(
						messageBody.getCurrentImageUrlObject(), image);

				// Inserting at 0 keeps the current image leftmost even when the future images
				// arrived first.
				parts.add(0, part);
				urlToRemoteViewsMap.put(
						messageBody.getCurrentImageUrlObject().getCurrentUrl(), part);

				if (handleCount == 0) {
					// Send message for display
					goNext();
				}
			}
		}

		@Override
		public void onFailure(HttpURLConnection connection, Throwable throwable) {
			// Shows the error without decrementing handleCount, so this path never reaches goNext.
			setErrorContents(R.string.widget_get_image_failed,
					messageBody.getRemoteViews());
		}
	}

	private class GetFutureImageHandler implements IFutureRainfallAreaimagesResponseHandler {
		@Override
		public void onSuccess(LinkedHashMap<RainfallAreaImageUrl, Bitmap> images) {
			synchronized (SYNC) {
				handleCount--;
				for (RainfallAreaImageUrl url : images.keySet()) {
					Bitmap image = images.get(url);
					// A null bitmap is skipped, so that URL gets no part and no map entry.
					if (image == null) {
						continue;
					}

					// Future parts always use the large width, even in small mode, and their
					// caption takes a prefix character before the time.
					RemoteViews part = createImageParts(
							messageBody.getFutureImageUrlObject(),
							R.layout.widget_parts,
							"\uff5e",
							url.getCalendar().getTime(),
							image,
							DisplayMetricsUtil.dipToPixcel(AmedesConstants.WIDGET_LARGE_IMAGE_WIDTH, getContext()),
							false);
					// On a recycled bitmap the handler returns at once, without building
					// futureUrlImagesSet or calling goNext.
					if (part == null) {
						return;
					}

					parts.add(part);
					urlToRemoteViewsMap.put(url, part);
				}

				// Built from the whole response map, including entries whose bitmap was null.
				futureUrlImagesSet = new FutureRainfallAreaMapImagesSet(
						messageBody.getFutureImageUrlObject(), images, getLocation());

				if (handleCount == 0) {
					// Send message for display
					goNext();
				}
			}
		}

		@Override
		public void onFailure(HttpURLConnection connection, Throwable throwable) {
			setErrorContents(R.string.widget_get_image_failed,
					messageBody.getRemoteViews());
		}
	}

	/**
	 * Returns null for a recycled bitmap. Otherwise it inflates the layout and captions it with
	 * the prefix plus the time. It reads the rainfall colour at the location's pixel and renders
	 * the intensity image. It then records a RainfallInfoEntity: the current entry replaces the
	 * body's current info, and a future entry is appended to the list.
	 */
	private RemoteViews createImageParts(RainfallAreaImageUrlsResponseObjectBase responseObject,
																			 int layoutId, String caption, Date date, Bitmap image, int imageSize, boolean isCurrent) {
		// Check recycle()
		if (image.isRecycled()) {
			// recycle() already called.
			// TODO : delete widget ?
			return null;
		}

		RemoteViews part = inflateRemoteViews(layoutId);

		// Pattern "k" gives hours 1 to 24 with no padding, so 00:30 prints as 24:30 and 09:05 as
		// 9:05.
		String time = new SimpleDateFormat("k:mm").format(date);
		part.setTextViewText(R.id.widget_parts_caption, caption + time);
		part.setTextColor(R.id.widget_parts_caption,
				messageBody.getSkin().getTextColor("time"));

		RainfallAmountColor color = LocationInBitmapModel.getRainfallAmaountAt(
				image, responseObject, messageBody.getLocation());

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Bitmap intensityBitmap = GetRainfallAmountImageModel.getImageFor(
				color, messageBody.getLocation(), calendar, imageSize, true, messageBody.getSkin(), getContext());

		part.setImageViewBitmap(R.id.widget_parts_image, intensityBitmap);

		RainfallInfoEntity rainfallInfo = new RainfallInfoEntity();
		// Current or future is decided by the response object's type, not by the isCurrent
		// argument.
		rainfallInfo.setCurrent(responseObject instanceof GetCurrentRainfallAreaImageUrlResponseObject);
		rainfallInfo.setDate(date);
		rainfallInfo.setAmount(color);
		if (rainfallInfo.isCurrent()) {
			messageBody.setCurrentRainfallInfo(rainfallInfo);
		} else {
			messageBody.getFutureRainfallInfoList().add(rainfallInfo);
		}

		return part;
	}

	private void goNext() {
		// Remove all parts
		messageBody.getRemoteViews().removeAllViews(R.id.widget_parts_area);

		// Small mode shows exactly one part, chosen by the content-type preference.
		if (messageBody.getWidgetMode().equals(AmedesWidgetMode.SMALL)) {
			// Small widget shows only the single image selected by the content type.
			if (getContentType().equals(ContentTypePreferenceModel.ContentType.CURRENT_RAINFALL)) {
				addViewPart(urlToRemoteViewsMap.get(messageBody.getCurrentImageUrlObject().getCurrentUrl()));
			} else if (getContentType().equals(ContentTypePreferenceModel.ContentType.MOST_IMMEDIATE_RAINFALL)) {
				RainfallAreaImageUrl url = getMostImmediateRainfall(currentUrlImageSet, futureUrlImagesSet);
				RemoteViews part = urlToRemoteViewsMap.get(url);
				if (part == null) {
					// If the chosen URL has no part, it falls back to the last entry in parts.
					part = parts.get(parts.size() - 1);
				}
				addViewPart(part);
			} else if (getContentType().equals(ContentTypePreferenceModel.ContentType.MOST_AMOUNT_OF_RAINFALL)) {
				RainfallAreaImageUrl url = getMostAmountOfRainfall(currentUrlImageSet, futureUrlImagesSet);
				RemoteViews part = urlToRemoteViewsMap.get(url);
				if (part == null) {
					part = parts.get(parts.size() - 1);
				}
				addViewPart(part);
			} else if (getContentType().equals(ContentTypePreferenceModel.ContentType.MOST_AMOUNT_OF_RAINFALL_15H)) {
				// The 15H variant uses the same selection as MOST_AMOUNT_OF_RAINFALL.
				RainfallAreaImageUrl url = getMostAmountOfRainfall(currentUrlImageSet, futureUrlImagesSet);
				RemoteViews part = urlToRemoteViewsMap.get(url);
				if (part == null) {
					part = parts.get(parts.size() - 1);
				}
				addViewPart(part);
			} else {
				// The remaining types are the hour-ahead ones; the index of the type in
				// futureRainfallContentsTypes picks the future URL.
				addViewPart(urlToRemoteViewsMap.get(
						messageBody.getFutureImageUrlObject().getFutureUrls().
								get(futureRainfallContentsTypes.indexOf(getContentType()))));
			}
		}

		// Add parts, image goes from left hand side to right.
		if (messageBody.getWidgetMode().equals(AmedesWidgetMode.LARGE)) {
			// Large mode adds every part from left to right in list order.
			for (RemoteViews part : parts) {
				addViewPart(part);
			}
		}

		// The widget is pushed before the follow-up messages go out.
		removeErrorContents(messageBody.getRemoteViews());
		updateAppWidget(messageBody.getRemoteViews());
		stopLoading(messageBody.getRemoteViews());

		sendMessage(AmedesDaemonMessageTypeEnum.REVERSE_GEOCODING_KICKED, messageBody);

		// Carries the rainfall info that createImageParts collected during this run.
		sendMessage(AmedesDaemonMessageTypeEnum.RAINFALL_ALARM_KICKED,
				messageBody.getCurrentRainfallInfo(),
				messageBody.getFutureRainfallInfoList(),
				messageBody.getLocation());

		// Recycle images
		if (currentUrlImageSet != null && currentUrlImageSet.getImage() != null) {
			// Source images are recycled only after the widget update and the alarm message; the
			// parts hold the separately rendered intensity bitmaps.
			currentUrlImageSet.getImage().recycle();
		}

		if (futureUrlImagesSet != null && futureUrlImagesSet.getImages() != null) {
			for (Bitmap futureImage : futureUrlImagesSet.getImages().values()) {
				if(futureImage != null) {
					futureImage.recycle();
				}
			}
			// Emptied after recycling so the recycled bitmaps are not reachable through the set.
			futureUrlImagesSet.getImages().clear();
		}

		// Reported only here, so a run that never reaches goNext never reports GET_IMAGE complete.
		notifyAsyncTasksComplete(AsyncTasks.GET_IMAGE);
	}

	private void addViewPart(RemoteViews part) {
		messageBody.getRemoteViews().addView(R.id.widget_parts_area, part);
	}
}
