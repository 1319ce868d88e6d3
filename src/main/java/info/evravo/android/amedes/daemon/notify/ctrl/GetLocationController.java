/*
 * Reacts to GET_LOCATION_KICKED by choosing, from the widget's location preference, either the
 * stored manual location or live location listening from the base class. However a location
 * arrives, onLocationGot stores it and broadcasts it so the content controllers can start their
 * work. A missing manual location or a failure reported by the base class ends as an error
 * notification.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import android.location.Location;

import info.evravo.android.amedes.daemon.common.ctrl.GetLocationControllerBase;
import info.evravo.android.amedes.daemon.common.ctrl.msg.AmedesDaemonMessageTypeEnum;
import info.evravo.android.amedes.daemon.common.model.pref.LocationPreferenceModel;
import info.evravo.android.amedes.daemon.notify.ctrl.msg.AmedesNotifyMessageTypeEnum;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;

/**
 * Controller for get location for notify.
 * <p/>
 * このクラスは、通知のための位置情報を取得するクラスである。
 */
public class GetLocationController extends GetLocationControllerBase {

    @Override
    public void receiveMessage(GlobalMessageEnvelope message) {
        super.receiveMessage(message);

        if (message.getGlobalMessageType().equals(AmedesDaemonMessageTypeEnum.GET_LOCATION_KICKED)) {
            // 位置情報を手動設定にされている時はマニュアルのものを使う
            if (LocationPreferenceModel.isManual(getAppWidgetId(), getContext())) {
                // マニュアルのものを使う
                Location manualLocation = LocationPreferenceModel.loadManualLocation(getAppWidgetId(), getContext());

                // Manual mode with nothing stored counts as an error; there is no fallback to live
                // listening.
                if (manualLocation == null) {
                    // エラー扱いにする
                    showErrorNotify(info.evravo.android.amedes.R.string.widget_no_manual_location);
                } else {
                    // キックする
                    onLocationGot(manualLocation);
                }
            } else {
                // 自動取得にする
                startLocationListen();
            }
        }
    }

    @Override
    protected void onLocationGot(Location location) {
        // The location is stored before the messages go out. NOTIFY_LOCATION_GOT carries it as the
        // body, and then the weather-warning alarm is kicked.
        setLocation(location);
        sendMessage(AmedesNotifyMessageTypeEnum.NOTIFY_LOCATION_GOT, location);
        sendMessage(AmedesDaemonMessageTypeEnum.WEATHER_WARNING_ALARM_KICKED);
    }

    @Override
    protected void onError(int stringId) {
        showErrorNotify(stringId);
    }
}
