/*
 * Enumerates the app's global message types, each with an integer code and a flag reported through
 * IGlobalMessageTypeEnum. Entries made with the one-argument constructor keep the flag at its
 * default of true. Entries given false explicitly, such as LOCATION_UPDATED, the current image URL
 * and image results and REVERSE_GEOCODING_FINISHED, report false from requestForeground. The codes
 * are not contiguous; 6, 15 to 18, 21 and 32 are not used by any entry.
 */
package info.evravo.android.amedes.app.ctrl.msg;

import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;

public enum AmedesGlobalMessageEnum implements IGlobalMessageTypeEnum {

    APPLICATION_STARTED(0),
    GET_LOCATION_DIALOG_KICKED(1),
    SELECT_AREA_DIALOG_KICKED(2),
    GET_AREA_LIST_SUCCEEDED(3),
    GET_LOCATION_SUCCEEDED(4),
    /**
     * The second argument sets requestForeground to false for this message.
     */
    LOCATION_UPDATED(5, false),
    GET_CURRENT_IMAGE_URL_SUCCEEDED(7, false),
    GET_CURRENT_IMAGE_URL_FAILED(8, false),
    GET_FUTURE_IMAGE_URLS_SUCCEEDED(9),
    GET_FUTURE_IMAGE_URLS_FAILED(10),
    GET_CURRENT_IMAGE_SUCCEEDED(11, false),
    GET_CURRENT_IMAGE_FAILED(12, false),
    GET_CURRENT_MAP_IMAGE_SUCCEEDED(11, false),
    GET_CURRENT_MAP_IMAGE_FAILED(12, false),
    GET_FUTURE_IMAGES_SUCCEEDED(13),
    GET_FUTURE_IMAGES_FAILED(14),
    FULL_SCREEN_MAP_VIEW_KICKED(19),
    NO_SUPPORTED_AREA_DIALOG_KICKED(20),
    GET_ANOTHER_AREA_TIME_IMAGE_FAILED(22),
    LOCATION_MANUALLY_INPUT(23),
    GEOCODING_FINISHED(24),
    MANUAL_LOCATION_INPUT_DIALOG_KICHED(25),
    REVERSE_GEOCODING_FINISHED(26, false),
    WIDGET_CONFIG_VIEW_KICKED(27),
    GET_TEMPERATURE_SUCCEEDED(28),
    GET_TEMPERATURE_FAILURE(29),
    GET_WEATHER_WARNING_SUCCEEDED(30),
    GET_WEATHER_WARNING_FAILURE(31),
    PAST_RAINFALL_AREA_MAP_KICKED(33),
    SKIN_CONFIG_DIALOG_KICKED(34),
    SKIN_CONFIG_COMMITTED(35),
    THUNDER_MAP_KICKED(36),
    GET_THUNDER_MAP_URL_SUCCEEDED(37),
    GET_THUNDER_MAP_URL_FAILURE(38),
    GET_THUNDER_MAP_SUCCEEDED(39),
    GET_THUNDER_MAP_FAILURE(40),
    IMMEDIATE_FORECAST_MAP_KICKED(41),
    GET_IMMEDIATE_FORECAST_MAP_URL_SUCCEEDED(42),
    GET_IMMEDIATE_FORECAST_MAP_URL_FAILURE(43),
    GET_IMMEDIATE_FORECAST_MAP_SUCCEEDED(44),
    GET_IMMEDIATE_FORECAST_MAP_FAILURE(45),
    UPDATE_MANUAL_LOCATION(46),
    NOTIFY_CONFIG_KICKED(47),
    BOOKMARK_CONFIG_KICKED(48),
    BOOKMARK_LIST_KICKED(49),
    BOOKMARK_GEOCODING_FINISHED(50),
    MAP_IMAGE_ACTION_LIST_KICKED(51),
    FUTURE_IMAGE_INTERVAL_CHANGED(52),
    GET_FUTURE_MAP_IMAGE_SUCCEEDED(53),
    GET_FUTURE_MAP_IMAGE_FAILED(54),
    GET_PAST_RAINFALL_IMAGE_URLS_SUCCEEDED(55),
    GET_PAST_RAINFALL_IMAGE_URLS_FAILED(56),
    GET_WEATHER_URLS_FAILED(57),
    ON_REQUEST_PERMISSION_RESULT(58);

    /**
     * Code returned by getWhat, set once by whichever constructor built the entry.
     */
    private int what;
    /**
     * Defaults to true; only the two-argument constructor changes it.
     */
    private boolean requestForeground = true;

    private AmedesGlobalMessageEnum(int what) {
        this.what = what;
    }

    /**
     * Used by entries that must report a foreground flag other than the default.
     */
    private AmedesGlobalMessageEnum(int what, boolean requestForeground) {
        this.what = what;
        this.requestForeground = requestForeground;
    }

    /**
     * Returns the integer given at construction, not the ordinal, so reordering entries does not
     * change it.
     */
    @Override
    public int getWhat() {
        return this.what;
    }

    /**
     * Returns the flag chosen at construction, true unless the entry passed false.
     */
    @Override
    public boolean requestForeground() {
        return this.requestForeground;
    }

}
