/*
 * Shared client constants: two distinct alarm notification IDs and a dropdown display delay.
 */
package info.evravo.android.amedes.base.constants;

public class AmedesClientConstants {
    public static final int RAINFALL_ALARM_NOTIFICATION_ID = 0;
    public static final long DIALOG_EDITTEXT_SHOWDROPDOWN_DELAY = 100;
    public static final int WEATHER_WARNING_ALARM_NOTIFICATION_ID = Integer.MAX_VALUE;
}
