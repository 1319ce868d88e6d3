/*
 * Top-level dispatcher for notify mode that turns lifecycle messages into the location request
 * that starts each refresh.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import info.evravo.android.amedes.common.ctrl.msg.AmedesCommonGlobalMessageEnum;
import info.evravo.android.amedes.daemon.common.ctrl.DaemonControllerBase;
import info.evravo.android.amedes.daemon.common.ctrl.msg.AmedesDaemonMessageTypeEnum;
import info.evravo.android.amedes.daemon.notify.ctrl.msg.AmedesNotifyMessageTypeEnum;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;

/**
 * Main controller for Notify mode.
 * <p/>
 * このクラスは、ウィジェットのメインとなるコントローラクラスである。
 *
 */
public class MainController extends DaemonControllerBase {

    @Override
    public void receiveMessage(GlobalMessageEnvelope message) {
        super.receiveMessage(message);

        if (message.getGlobalMessageType().equals(AmedesNotifyMessageTypeEnum
                .NOTIFY_INITIALIZED)) {
            // On first setup a default notification is shown at once, then a location fetch is
            // kicked. Alarm ticks and config changes below skip the default and only kick the
            // fetch.
            showDefaultNotify();
            sendMessage(AmedesDaemonMessageTypeEnum.GET_LOCATION_KICKED);
        } else if (message.getGlobalMessageType().equals(AmedesNotifyMessageTypeEnum
                .NOTIFY_ALARM_RECEIVED) ||
                message.getGlobalMessageType().equals(AmedesCommonGlobalMessageEnum
                        .NOTIFY_CONFIG_UPDATED)) {
            sendMessage(AmedesDaemonMessageTypeEnum.GET_LOCATION_KICKED);
        } else if (message.getGlobalMessageType().equals(AmedesCommonGlobalMessageEnum
                .NOTIFY_DELETED)) {
            // Deleting the widget cancels the notification tied to this widget id, and no fetch is
            // started.
            cancelNotify(getAppWidgetId());
        }
    }
}
