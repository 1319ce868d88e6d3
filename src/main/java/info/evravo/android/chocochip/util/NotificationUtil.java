/*
 * Registers a notification channel from literal strings or from string resource ids.
 */
package info.evravo.android.chocochip.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationUtil {

    /**
     * Resolves the id, name and description resource ids to strings and delegates to the String
     * overload.
     */
    public static void createNotificationChannel(Context context, int idResId, int nameResId, int descResId, int importance) {
        createNotificationChannel(context, context.getResources().getString(idResId), context.getResources().getString(nameResId),
                context.getResources().getString(descResId), importance);
    }

    public static void createNotificationChannel(Context context, String id, String name, String desc, int importance) {
        // Notification channels exist only from API 26 (O), so on older versions this method does
        // nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(desc);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
