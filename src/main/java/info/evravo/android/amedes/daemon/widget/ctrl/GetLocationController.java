/*
 * On GET_LOCATION_KICKED, shows a loading message and starts the base class's location listening.
 * When a location arrives, it stores it in the message body and kicks image-URL fetching. If a
 * temperature or rainfall-probability preference loads true, it also kicks temperature fetching,
 * then updates the stored location and click intent. Errors are shown as error contents.
 */
package info.evravo.android.amedes.daemon.widget.ctrl;

import android.location.Location;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.daemon.common.ctrl.GetLocationControllerBase;
import info.evravo.android.amedes.daemon.common.ctrl.msg.AmedesDaemonMessageTypeEnum;
import info.evravo.android.amedes.daemon.widget.model.entity.WidgetMessageBody;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetRainfallProbabilityPreferenceModel;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetTemperaturePreferenceModel;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;

public class GetLocationController extends GetLocationControllerBase {
	private WidgetMessageBody messageBody;
	
	@Override
	public void receiveMessage(GlobalMessageEnvelope msg) {
		super.receiveMessage(msg);
		if (msg.getGlobalMessageType().equals(AmedesDaemonMessageTypeEnum.GET_LOCATION_KICKED)) {
			messageBody = getMessageBody(msg, WidgetMessageBody.class);
			setLoadingMessage(messageBody.getRemoteViews(),
					R.string.widget_loading_message_getting_location);
			startLocationListen();
		}
	}

	@Override
	protected void onLocationGot(Location location) {
		messageBody.setLocation(location);
		sendMessage(AmedesDaemonMessageTypeEnum.GET_IMAGE_URL_KICKED, messageBody);
		WidgetTemperaturePreferenceModel temperaturePreferenceModel = new WidgetTemperaturePreferenceModel();
		WidgetRainfallProbabilityPreferenceModel probabilityPreferenceModel = 
				new WidgetRainfallProbabilityPreferenceModel();
		// Short-circuit: the probability preference is loaded only when the temperature load
		// returns false.
		if(temperaturePreferenceModel.load(getAppWidgetId(), getContext()) || 
				probabilityPreferenceModel.load(getAppWidgetId(), getContext())) {
			sendMessage(AmedesDaemonMessageTypeEnum.GET_TEMPERATURE_KICKED, messageBody);
		}

		// Runs after the messages are sent, so the base state and click intent follow the new
		// location.
		setLocation(location);
		updateOnClickIntent(messageBody);
	}

	@Override
	protected void onError(int code) {
		setErrorContents(code, messageBody.getRemoteViews());
	}
}
