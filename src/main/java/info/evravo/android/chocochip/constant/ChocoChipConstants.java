package info.evravo.android.chocochip.constant;

/**
 * Request codes 1 to 6 are reserved by the framework. Any new one must also be added to
 * RESERVED_REQUEST_CODES. Application request codes must avoid these values, because
 * CameraActivityResultHandler dispatches on the request code alone.
 */
public class ChocoChipConstants {
    // Request codes reserved by this framework.
    /** Request code for CameraActivity */
    public static final int CAMERA_ACTIVITY_REQUEST_CODE = 1;
    /** Request code for GpsSettingActivity */
    public static final int GPS_SETTING_ACTIVITY_REQUEST_CODE = 2;
    /** Request code for MapActivity */
    public static final int MAP_ACTIVITY_REQUEST_CODE = 3;
    /** Request code for WebBrowserActivity */
    public static final int WEB_BROWSER_ACTIVITY_REQUEST_CODE = 4;
    /** Request code for RingtonePickerActivity */
    public static final int RINGTONE_PICKER_ACTIVITY_REQUEST_CODE = 5;
    /** Request code for DaemonConfigurationActivity */
    public static final int DAEMON_CONFIG_ACTIVITY_REQUEST_CODE = 6;

    /**
     * Put all reserved codes.
     * Add more reserved code here!
     */
    public static final int[] RESERVED_REQUEST_CODES = new int[] {
            CAMERA_ACTIVITY_REQUEST_CODE,
            GPS_SETTING_ACTIVITY_REQUEST_CODE,
            MAP_ACTIVITY_REQUEST_CODE,
            WEB_BROWSER_ACTIVITY_REQUEST_CODE,
            RINGTONE_PICKER_ACTIVITY_REQUEST_CODE,
            DAEMON_CONFIG_ACTIVITY_REQUEST_CODE
    };

    /**
     * Intent extra key names
     */
    public static final String INTENT_EXTEA_CAMERA_RESULT_RAW_DATA =
            "android.chocochip.camera.result.rawData";
    /**
     * The camera activity must use these same keys when it fills its result intent, because
     * CameraActivityResultHandler reads the extras by these names.
     */
    public static final String INTENT_EXTEA_CAMERA_RESULT_JPEG_DATA =
            "android.chocochip.camera.result.jpegData";
    public static final String INTENT_EXTEA_CAMERA_RESULT_WIDTH =
            "android.chocochip.camera.result.width";
    public static final String INTENT_EXTEA_CAMERA_RESULT_HEIGHT =
            "android.chocochip.camera.result.height";

    /**
     * Default log tag string
     */
    public static final String LOG_TAG = "chocochip";

    /**
     * Broadcast Intent actions.
     */
    public static final String ACTION_WIDGET_CONFIG_UPDATED =
            "info.evravo.android.chocochip.widget.action.config.ok";
    /**
     * Each action string must be unique, because receivers tell these broadcasts apart by action
     * alone.
     */
    public static final String ACTION_WIDGET_CONFIG_CANCEL =
            "info.evravo.android.chocochip.widget.action.config.cancel";
    public static final String ACTION_WIDGET_DELETED =
            "info.evravo.android.chocochip.widget.action.deleted";

}
