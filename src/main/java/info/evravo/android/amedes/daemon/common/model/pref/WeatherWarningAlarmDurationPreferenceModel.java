/*
 * Keeps a per-widget integer duration for the weather-warning alarm under KEY followed by the
 * widget id, stored as an integer.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;

import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public class WeatherWarningAlarmDurationPreferenceModel extends PreferenceModelBase {
    public static final String KEY = "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmDurationPreferenceModel";
    public static final int DEFAULT_DURATION = 1;

    public static int load(int appWidgetId, Context context) {
        // Returns DEFAULT_DURATION (1) when the widget has no saved entry, including after remove.
        return loadInteger(KEY + appWidgetId, DEFAULT_DURATION, context);
    }

    public static void remove(int appWidgetId, Context context) {
        remove(KEY + appWidgetId, context);
    }

    public static void save(int duration, int appWidgetId, Context context) {
        saveInteger(KEY + appWidgetId, duration, context);
    }
}
