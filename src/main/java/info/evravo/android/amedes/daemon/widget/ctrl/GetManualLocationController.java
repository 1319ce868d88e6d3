/*
 * On GET_MANUAL_LOCATION_KICKED, loads the location saved manually for this widget id and runs the
 * same follow-up sequence as automatic location. It kicks image-URL fetching, kicks temperature
 * fetching when either preference loads true, and updates the location and click intent. Without a
 * saved location it shows an error and sends nothing.
 */
package info.evravo.android.amedes.daemon.widget.ctrl;

import android.location.Location;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.daemon.common.ctrl.DaemonControllerBase;
import info.evravo.android.amedes.daemon.common.ctrl.msg.AmedesDaemonMessageTypeEnum;
import info.evravo.android.amedes.daemon.common.model.pref.LocationPreferenceModel;
import info.evravo.android.amedes.daemon.widget.model.entity.WidgetMessageBody;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetRainfallProbabilityPreferenceModel;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetTemperaturePreferenceModel;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;

public class GetManualLocationController extends DaemonControllerBase {
	@Override
	public void receiveMessage(GlobalMessageEnvelope msg) {
		super.receiveMessage(msg);

		if (msg.getGlobalMessageType().equals(AmedesDaemonMessageTypeEnum.GET_MANUAL_LOCATION_KICKED)) {
			WidgetMessageBody messageBody = getMessageBody(msg, WidgetMessageBody.class);

			// Load manual location
			Location location = LocationPreferenceModel.loadManualLocation(
					getAppWidgetId(), getContext());
			// Null means no manual location is saved for this widget id.
			if(location != null) {
				// Update message body
				messageBody.setLocation(location);

				// GetImageUrlController
				sendMessage(AmedesDaemonMessageTypeEnum.GET_IMAGE_URL_KICKED, messageBody);

				WidgetTemperaturePreferenceModel temperaturePreferenceModel = new WidgetTemperaturePreferenceModel();
				WidgetRainfallProbabilityPreferenceModel probabilityPreferenceModel =
						new WidgetRainfallProbabilityPreferenceModel();
				// The probability preference is loaded only if the temperature load returns false.
				if(temperaturePreferenceModel.load(getAppWidgetId(), getContext()) ||
						probabilityPreferenceModel.load(getAppWidgetId(), getContext())) {
					sendMessage(AmedesDaemonMessageTypeEnum.GET_TEMPERATURE_KICKED, messageBody);
				}

				setLocation(location);
				updateOnClickIntent(messageBody);
			} else {
				setErrorContents(R.string.widget_no_manual_location,
						messageBody.getRemoteViews());
			}
		}
	}
}
