/*
 * Resolves the body's location to addresses with an IGeocoder and, when the widget's address
 * preference loads true, shows the address line. Resolved addresses are stored on the controller
 * and in the body. The warning fetch is then kicked with the same body if the warning preference
 * is on. After both a successful lookup and an IOException, the click intent is refreshed, the
 * views are pushed and GET_ADDRESS is reported complete.
 */
package info.evravo.android.amedes.daemon.widget.ctrl;

import android.location.Address;
import android.view.View;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.base.constants.AmedesConstants;
import info.evravo.android.amedes.common.util.AddressUtil;
import info.evravo.android.amedes.daemon.common.ctrl.msg.AmedesDaemonMessageTypeEnum;
import info.evravo.android.amedes.daemon.common.model.pref.LocationPreferenceModel;
import info.evravo.android.amedes.daemon.widget.base.AmedesWidgetMode;
import info.evravo.android.amedes.daemon.widget.ctrl.msg.AmedesAppWidgetMessageTypeEnum;
import info.evravo.android.amedes.daemon.widget.model.entity.WidgetMessageBody;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetAddressPreferenceModel;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetWarningPreferenceModel;
import info.evravo.android.chocochip.geo.GeocoderFactory;
import info.evravo.android.chocochip.geo.IGeocoder;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.LogUtil;

import java.io.IOException;
import java.util.List;

public class ReverseGeocodingController extends WidgetControllerBase {

	@Override
	public void receiveMessage(final GlobalMessageEnvelope message) {
		super.receiveMessage(message);

		if (message.getGlobalMessageType().equals(AmedesDaemonMessageTypeEnum.REVERSE_GEOCODING_KICKED)) {

			final WidgetMessageBody messageBody = getMessageBody(message, WidgetMessageBody.class);

			final IGeocoder geocoder = GeocoderFactory.create(getContext());

			boolean addressesResolved = false;

			try {
				// At most REVERSE_GEOCODING_MAX_ADDRESS_NUM results are requested. A null list
				// leaves addressesResolved false, while an empty list still counts as resolved.
				List<Address> addresses = geocoder.getFromLocation(
						messageBody.getLocation().getLatitude(),
						messageBody.getLocation().getLongitude(), AmedesConstants.REVERSE_GEOCODING_MAX_ADDRESS_NUM);

				if (addresses != null) {
					addressesResolved = true;
					final WidgetAddressPreferenceModel model = new WidgetAddressPreferenceModel();
					if (model.load(getAppWidgetId(), getContext())) {
						String address;
						// A manual location shows the user's stored text instead of the geocoded
						// addresses. On SMALL, the prefecture is stripped from either one.
						if (LocationPreferenceModel.isManual(getAppWidgetId(), getContext())) {
							address = LocationPreferenceModel.loadManualLocationStr(getAppWidgetId(), getContext());
						} else {
							address = AddressUtil
									.toStringInJapan(addresses);
						}
						if (messageBody.getWidgetMode().equals(AmedesWidgetMode.SMALL)) {
							address = AddressUtil.stripPrefecture(address);
						}
						messageBody.getRemoteViews()
								.setTextViewText(
										R.id.widget_address,
										address);
						messageBody.getRemoteViews().setViewVisibility(R.id.widget_address, View.VISIBLE);
					}

					setAddresses(addresses);
					messageBody.setAddresses(addresses);

					final WidgetWarningPreferenceModel warningModel = new WidgetWarningPreferenceModel();
					if (warningModel.load(getAppWidgetId(), getContext())) {
						sendMessage(AmedesAppWidgetMessageTypeEnum.GET_WEATHER_WARNING_KICKED, messageBody);
					}
				}
			} catch (final IOException e) {
				// An IOException is only logged. addressesResolved stays false, so the check below
				// still completes GET_WARNING.
				LogUtil.e(e);
			}

			// Without addresses the warning fetch is never kicked, so its task is marked complete here.
			if (!addressesResolved && new WidgetWarningPreferenceModel().load(getAppWidgetId(), getContext())) {
				notifyAsyncTasksComplete(AsyncTasks.GET_WARNING);
			}

			// These last steps run after both outcomes above, so GET_ADDRESS is reported whether
			// or not addresses were found.
			updateOnClickIntent(messageBody);

			updateAppWidget(messageBody.getRemoteViews());

			notifyAsyncTasksComplete(AsyncTasks.GET_ADDRESS);
		}
	}

}
