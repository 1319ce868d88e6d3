/*
 * Application-wide constants: rainfall API server settings with endpoint paths and query keys,
 * activity request codes, widget sizing and refresh defaults, and the intent actions and extras
 * through which widgets, hub activities and the notification provider exchange requests. The
 * intent strings act as keys, so the sending and receiving sides must spell them identically.
 */
package info.evravo.android.amedes.base.constants;

public class AmedesConstants {
	
	/**
	 * A compile-time constant, so any branch that tests it is fixed when the app is built.
	 */
	public static final boolean USE_API_SERVER = false;
	public static final String SERVER_URL = "http://rainfall-api.example/";
	
	/**
	 * SERVER_URL ends with a slash, so these paths can be concatenated onto it directly.
	 */
	public static final String SERVER_AREAS_PATH = "areas";
	public static final String SERVER_CURRENT_URLS_BY_AREACODE = "current_url_by_area_code";
	public static final String SERVER_FUTURE_URLS_BY_AREACODE = "future_urls_by_area_code";
	public static final String SERVER_CURRENT_URLS_BY_LOCATION_PATH = "current_url_by_location";
	public static final String SERVER_FUTURE_URLS_BY_LOCATION_PATH = "future_urls_by_location";
	/**
	 * Query parameter names; "object" is the only format value defined here.
	 */
	public static final String SERVER_AREACODE_KEY = "area_code";
	public static final String SERVER_LATITUDE_KEY = "lat";
	public static final String SERVER_LONGITUDE_KEY = "lng";
	public static final String SERVER_FORMAT_KEY = "format";
	public static final String SERVER_FORMAT_OBJECT = "object";
	
	public static final String FORECAST_URL_ALTERNATIVE = "https://www.jma.go.jp/jma/";
	
	/**
	 * These codes tell apart which of the three sound pickers returned a result, so they must stay
	 * distinct.
	 */
	public static final int REQUEST_CODE_RAIN_BEGINNING_ALARM_SOUND_PICK = 100;
	public static final int REQUEST_CODE_FORECAST_ALARM_SOUND_PICK = 101;
	public static final int REQUEST_CODE_WEATHER_WARNING_ALARM_SOUND_PICK = 102;

	public static final int REVERSE_GEOCODING_MAX_ADDRESS_NUM = 5;
	
	public static final int WIDGET_LARGE_IMAGE_WIDTH = 42;
	public static final int WIDGET_SMALL_IMAGE_WIDTH = 72;
	public static final float WIDGET_ERROR_ICON_HEIGHT_DIP = 30;
	public static final float WIDGET_BUTTON_HEIGHT_DIP = 32;
	/**
	 * 15 * 60 * 1000 = 900000, which is fifteen minutes if read as milliseconds.
	 */
	public static final long WIDGET_UPDATE_INTERVAL_DEFAULT = 15 * 60 * 1000;
	
	public static final float PINPOINT_RAINFALL_VIEW_IMAGE_WIDTH_DIP = 300;
	
	/**
	 * The pattern letter k is an hour-of-day field with no AM/PM marker, and mm pads minutes to
	 * two digits.
	 */
	public static final String TIME_FORMAT = "k:mm";
	
	/**
	 * Actions and extras are matched as exact strings. The differing prefixes below must therefore
	 * stay exactly as they are wherever they are sent or filtered.
	 */
	public static final String ACTION_LAUNCH_HUB = "info.evravo.android.amedes.hub.OnClickActionHubActivity.launch";
	public static final String ACTION_REQUEST_LAUNCH_BITMAP_SAVE_ACTIVITY
	  = "info.evravo.amedes.hub.BitmapSaveActivityStarterService.request";
	public static final String ACTION_LAUNCH_BITMAP_SAVE_ACTIVITY
	  = "info.evravo.android.amedes.hub.BitmapSaveActivity.launch";
	public static final String ACTION_LAUNCH_BITMAP_SHARE_ACTIVITY
	  = "info.evravo.android.amedes.hub.BitmapShareActivity.launch";
	public static final String ACTION_LAUNCH_WIDGET_SHARE
	  = "info.evravo.android.amedes.hub.WidgetShareActivity.launch";
	public static final String EXTRA_BITMAP_TMP_FILE_URI
	  = "info.evravo.amedes.extra.bitmap_tmp_file_uri";
	public static final String ACTION_CREATE_NOTIFY = "info.evravo.amedes.AmedesNotifyProvider.create";
	public static final String ACTION_DELETE_NOTIFY = "info.evravo.amedes.AmedesNotifyProvider.delete";
	
	public static final String EXTRA_HUB_ACTION_VALUE_ARRAY_RES = "info.evravo.amedes.hub.action.value_array";
	public static final String EXTRA_HUB_ACTION_INTENT_MAP = "info.evravo.amedes.widget.action.intent.map";
	public static final String EXTRA_HUB_NOTIFY_NAME = "info.evravo.amedes.hub.notify.name";
	
	public static final String ACTION_APPLICATION_KICKED_FROM_WIDGET = "info.evravo.amedes.action.kickedFromWidget";
	public static final String ACTION_SMALL_WIDGET_CLICKED = "info.evravo.amedes.widget.action.clicked.small";
	public static final String ACTION_LARGE_WIDGET_CLICKED = "info.evravo.amedes.widget.action.clicked.large";
	public static final String ACTION_DAEMON_UPDATE = "info.evravo.amedes.widtet.action.update";
	public static final String EXTRA_WIDGET_UPDATE_POST_ACTION = "info.evravo.amedes.widget.update.post_action";
	public static final String EXTRA_WIDGET_UPDATE_INTENT = "info.evravo.amedes.extra.widgetUpdateIntent";
	public static final String EXTRA_WIDGET_IMAGE_ADDRESS_DISPLAY_POLICY = "info.evravo.amedes.widget.image.address.display_policy";
	public static final String EXTRA_WIDGET_ONCLICK_ACTION = "info.evravo.amedes.widget.action";

	public static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=info.evravo.android.amedes";

	public static final double LOCATION_REFRESH_DISTANCE_THRESHOLD = 100;

	public static final boolean INSIST_GPS_LOCATION = false;
}
