/*
 * Holds version checks against Build.VERSION.SDK_INT and PendingIntent factories that add
 * FLAG_IMMUTABLE on API 31 and later, so callers pass the same flags on every version.
 */
package info.evravo.android.chocochip.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class CompatUtil {

    /**
     * Version 8.0 (Oreo) or later。
     */
    public static boolean isOreoOrLater() {
        return android.os.Build.VERSION.SDK_INT >= 26;
    }

    /**
     * Version 10 (Q) or later。
     */
    public static boolean isAndroid10OrLater() {
        return android.os.Build.VERSION.SDK_INT >= 29;
    }

    /**
     * Version 13 (T) or later。
     */
    public static boolean isAndroid13OrLater() {
        return Build.VERSION.SDK_INT >= 33;
    }

    public static int addApi31PendingIntentFlag(int flag) {
        // For example, FLAG_UPDATE_CURRENT on API 31 becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE,
        // while on API 30 it is returned as given.
        return (Build.VERSION.SDK_INT >= 31) ?
                flag | PendingIntent.FLAG_IMMUTABLE : flag;
    }

    /**
     * The three factories differ only in the kind of PendingIntent they create; each one applies
     * the flag rule above.
     */
    public static PendingIntent getPendingIntentActivity(Context context, int requestCode, Intent intent, int flag) {
        return PendingIntent.getActivity(context, requestCode, intent, addApi31PendingIntentFlag(flag));
    }

    public static PendingIntent getPendingIntentService(Context context, int requestCode, Intent intent, int flag) {
        return PendingIntent.getService(context, requestCode, intent, addApi31PendingIntentFlag(flag));
    }

    public static PendingIntent getPendingIntentBroadcast(Context context, int requestCode, Intent intent, int flag) {
        return PendingIntent.getBroadcast(context, requestCode, intent, addApi31PendingIntentFlag(flag));
    }

}
