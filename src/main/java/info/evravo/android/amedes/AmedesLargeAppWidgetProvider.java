/*
 * Large-size widget provider: all scheduling and device-state handling comes from
 * AmedesAppWidgetProviderBase, and this class supplies only the large widget's alarm and start-up
 * messages and its configuration activity.
 */
package info.evravo.android.amedes;

import info.evravo.android.amedes.daemon.widget.ctrl.msg.AmedesAppWidgetMessageTypeEnum;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigActivityBase;
import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;

public class AmedesLargeAppWidgetProvider extends AmedesAppWidgetProviderBase {
    @Override
    protected IGlobalMessageTypeEnum getAlarmMessage() {
        return AmedesAppWidgetMessageTypeEnum.APPWIDGET_LARGE_ALARM_RECEIVED;
    }

    @Override
    protected IGlobalMessageTypeEnum getStartUpMessage() {
        return AmedesAppWidgetMessageTypeEnum.APPWIDGET_LARGE_INITIALIZED;
    }

    @Override
    public Class<? extends WidgetConfigActivityBase> getConfigActivityClass() {
        return AmedesLargeWidgetConfigActivity.class;
    }
}
