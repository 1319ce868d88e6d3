/*
 * Per-widget location settings: whether a location provider or a manual location is used, a manual
 * location as text, and a manual location as separate latitude and longitude values. Each read
 * tries the widget's key first, built as the base key plus the widget id. It then tries the same
 * base key without an id, which acts as a setting shared by all widgets. Writes and remove touch
 * only the per-widget keys.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import info.evravo.android.amedes.R;
import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public class LocationPreferenceModel extends PreferenceModelBase {
    public static String LOCATION_PREFERENCE_KEY = "info.evravo.android.amedes.widget.model.pref.locationPreference";
    public static String MANUAL_LOCATION_KEY = "info.evravo.android.amedes.widget.model.pref.manualLocation";
    /**
     * The coordinate keys extend the manual location key, so widget 5's latitude is stored under
     * the manual location key plus ".latitude5".
     */
    private static String MANUAL_LOCATION_LAT = MANUAL_LOCATION_KEY + ".latitude";
    private static String MANUAL_LOCATION_LNG = MANUAL_LOCATION_KEY + ".longitude";
    
    public static enum LocationPreferenceEnum {
        USE_LOCATION_PROVIDER(0),
        SPECIFY_MANUALLY(1);
        
        private int value;
        LocationPreferenceEnum (int value) {
            this.value = value;
        }
        
        public static LocationPreferenceEnum valueOf(final int paramValue) {
            final LocationPreferenceEnum[] values = LocationPreferenceEnum.values();
            for (int i = 0; i < values.length; ++i) {
                if (values[i].getValue() == paramValue) {
                    return values[i];
                }
            }
            return null;
        }
        
        public int getValue () {
            return this.value;
        }
        
        /**
         * Same parallel-array lookup as the content type labels: the code, such as "1" for
         * SPECIFY_MANUALLY, is located in widgetLocationSettingValue, and the label at that index
         * in widgetLocationSetting is returned.
         */
        public String getDisplayString (final Context context) {
            final String[] settingTypes = context.getResources().getStringArray(R.array.widgetLocationSetting);
            final String[] settingTypeValues = context.getResources().getStringArray(R.array.widgetLocationSettingValue);
            int i = 0;
            while (i < settingTypeValues.length) {
                if (settingTypeValues[i].equals(Integer.toString(this.value)))
                    break;
                ++i;
            }
            return settingTypes[i];
        }
        
    }
    
    public static boolean isManual (int widgetId, final Context context) {
        return loadLocationPreference(widgetId, context).equals(LocationPreferenceEnum.SPECIFY_MANUALLY);
    }
    
    /**
     * The order of precedence is the widget's stored code, then the shared code, then "0", which
     * maps to USE_LOCATION_PROVIDER; a stored code other than 0 or 1 yields null.
     */
    public static LocationPreferenceEnum loadLocationPreference (int widgetId, final Context context) {
        String rawValue = loadString(LOCATION_PREFERENCE_KEY + Integer.toString(widgetId), null, context);
        if (rawValue == null)
            rawValue = loadString(LOCATION_PREFERENCE_KEY, "0", context);
        
        return LocationPreferenceEnum.valueOf(Integer.parseInt(rawValue));
    }
    
    public static void saveLocationPreference (final int widgetId, final LocationPreferenceEnum locationPreference, final Context context) {
        saveString(LOCATION_PREFERENCE_KEY + Integer.toString(widgetId), Integer.toString(locationPreference.value), context);
    }
    
    /**
     * Returns the widget's text, else the shared text, else null.
     */
    public static String loadManualLocationStr (int widgetId, final Context context) {
        String retVal = loadString(MANUAL_LOCATION_KEY + Integer.toString(widgetId), null, context);
        if (retVal == null)
            retVal = loadString(MANUAL_LOCATION_KEY, null, context);
        return retVal;
    }

    public static void saveManualLocation (final int widgetId, String locationStr, final Context context) {
        saveString(MANUAL_LOCATION_KEY + Integer.toString(widgetId), locationStr, context);
    }

    /**
     * -1 marks a missing coordinate, so any negative latitude or longitude counts as unset. If
     * either per-widget value is negative, both are taken from the shared keys, and if either of
     * those is negative too, null is returned.
     */
    public static Location loadManualLocation (int widgetId, final Context context) {
        double lat = loadDouble(MANUAL_LOCATION_LAT + Integer.toString(widgetId), -1, context);
        double lng = loadDouble(MANUAL_LOCATION_LNG + Integer.toString(widgetId), -1, context);
        if (lat < 0 || lng < 0) {
            lat = loadDouble(MANUAL_LOCATION_LAT, -1, context);
            lng = loadDouble(MANUAL_LOCATION_LNG, -1, context);
        }
        if (lat < 0 || lng < 0)
            return null;

        // The provider name is only a label on the new Location; only latitude and longitude are
        // filled in.
        final Location retVal = new Location(LocationManager.GPS_PROVIDER);
        retVal.setLatitude(lat);
        retVal.setLongitude(lng);
        return retVal;
    }

    /**
     * The coordinates are stored apart from the text written by the other saveManualLocation, and
     * neither overload updates the other.
     */
    public static void saveManualLocation (final int widgetId, final double latitude, final double longitude, final Context context) {
        saveDouble(MANUAL_LOCATION_LAT + Integer.toString(widgetId), latitude, context);
        saveDouble(MANUAL_LOCATION_LNG + Integer.toString(widgetId), longitude, context);
    }

    /**
     * All four per-widget keys are cleared, but the shared keys stay, so later reads for this id
     * fall back to them.
     */
    public static void remove(int widgetId, final Context context) {
        remove(LOCATION_PREFERENCE_KEY + Integer.toString(widgetId), context);
        remove(MANUAL_LOCATION_KEY + Integer.toString(widgetId), context);
        remove(MANUAL_LOCATION_LAT + Integer.toString(widgetId), context);
        remove(MANUAL_LOCATION_LNG + Integer.toString(widgetId), context);
    }
}
