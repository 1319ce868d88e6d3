/*
 * Persists, per widget, a list of WeatherWarning objects as a JSON object array under KEY followed
 * by the widget id. It uses the base class's object-array helpers. save flattens the list into an
 * array and load rebuilds a list from it, so list order is preserved.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;

import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PreviousWeatherWarningAlarmTargetPreferenceModel extends PreferenceModelBase {
    public static final String KEY = "info.evravo.android.amedes.daemon.common.model.pref.PreviousWeatherWarningAlarmTargetPreferenceModel";

    /**
     * Never returns null: a missing entry and a JSONException both yield an empty list. Each call
     * returns a fresh, mutable ArrayList that the caller may change freely.
     */
    public static List<WeatherWarningAlarmTargetPreferenceModel.WeatherWarning> load(int appWidgetId, Context context) {
        try {
            final WeatherWarningAlarmTargetPreferenceModel.WeatherWarning[] warnings = loadObjectArray(KEY + appWidgetId,
                    WeatherWarningAlarmTargetPreferenceModel.WeatherWarning.class,
                    context
            );

            if (warnings == null) {
                return new ArrayList<>();
            }

            List<WeatherWarningAlarmTargetPreferenceModel.WeatherWarning> warningList = new ArrayList<>();
            for (WeatherWarningAlarmTargetPreferenceModel.WeatherWarning warning : warnings) {
                warningList.add(warning);
            }
            return warningList;
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public static void remove(int appWidgetId, Context context) {
        remove(KEY + appWidgetId, context);
    }

    public static void save(List<WeatherWarningAlarmTargetPreferenceModel.WeatherWarning> warnings, int appWidgetId, Context context) {
        // The list must not be null. toArray with a zero-length array allocates a correctly sized
        // array of the element type for serialization.
        saveObjectArray(KEY + appWidgetId, warnings.toArray(new WeatherWarningAlarmTargetPreferenceModel.WeatherWarning[0]), context);
    }
}
