/*
 * Per-widget integer condition for the forecast alarm, stored as a decimal string under KEY plus
 * the widget id. Load parses it back and gives 0 when nothing is stored, because the fallback
 * string is "0".
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;

import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public class ForecastAlarmConditionPreferenceModel extends PreferenceModelBase {
	public static final String KEY = "info.evravo.android.amedes.widget.model.pref.ForecastAlarmConditionPreferenceModel";
    public static int load (int widgetId, final Context context) {
        return Integer.parseInt(loadString(KEY + Integer.toString(widgetId), "0", context));
    }
	
    public static void remove (int widgetId, final Context context) {
	    remove (KEY + Integer.toString(widgetId), context);
	}
	
    public static void save (final int condition, int widgetId, final Context context) {
	    saveString (KEY + Integer.toString(widgetId), Integer.toString(condition), context);
	}
}
