/*
 * Foreground service built on DeviceMonitorServiceBase. It supplies the base class with two
 * things: the notification shown while the service runs, and the provider classes it covers. All
 * notification text and channel details come from string resources.
 */
package info.evravo.android.amedes;

import android.app.Notification;
import android.app.NotificationManager;

import info.evravo.android.chocochip.service.DeviceMonitorServiceBase;
import info.evravo.android.chocochip.util.TrueNotificationCompatBuilder;

import java.util.ArrayList;
import java.util.List;

public class DeviceMonitorService extends DeviceMonitorServiceBase{

    @Override
    protected Notification getForegroundServiceNotification() {
        // Channel id, name and description come from resources, with IMPORTANCE_DEFAULT. The
        // channel name is reused as the content title and the description as the content text. A
        // new Notification is built on each call.
        return new TrueNotificationCompatBuilder(
                getApplicationContext(),
                getApplicationContext().getResources()
                    .getString(R.string.device_monitor_service_notification_id),
                getApplicationContext().getResources()
                    .getString(R.string.device_monitor_service_notification_name),
            NotificationManager.IMPORTANCE_DEFAULT)
            .setDescription(getApplicationContext().getResources()
                    .getString(R.string.device_monitor_service_notification_description))
            .setSmallIcon(R.drawable.notification_default)
            .setContentTitle(
                    getApplicationContext().getResources()
                            .getString(R.string.device_monitor_service_notification_name))
            .setContentText(
                    getApplicationContext().getResources()
                            .getString(R.string.device_monitor_service_notification_description))
            .build();
    }

    /**
     * A fresh list is built on each call. It includes the notification daemon's provider as well
     * as the small, large and extra-large widget providers.
     */
    @Override
    protected List<Class> getWidgetClasses() {
        // Unlike AmedesNotifyProvider.getOtherAppWidgetProviders, this list also includes the
        // notification provider, four classes in all.
        return new ArrayList<Class>(){
            {
                add(AmedesSmallAppWidgetProvider.class);
                add(AmedesLargeAppWidgetProvider.class);
                add(AmedesXLargeAppWidgetProvider.class);
                add(AmedesNotifyProvider.class);
            }};
    }
}
