/*
 * Keeps a per-widget integer condition for the rain-beginning alarm, stored as decimal text under
 * KEY followed by the widget id.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;

import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public class RainBeginningAlarmConditionPreferenceModel extends PreferenceModelBase {
    public static final String KEY = "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmConditionPreferenceModel";

    public static int load(int appWidgetId, Context context) {
        // A missing entry yields the default text "0", so load returns 0. Non-numeric stored text
        // makes parseInt throw NumberFormatException.
        return Integer.parseInt(loadString(KEY + appWidgetId, "0", context));
    }

    public static void remove(int appWidgetId, Context context) {
        remove(KEY + appWidgetId, context);
    }

    public static void save(int condition, int appWidgetId, Context context) {
        saveString(KEY + appWidgetId, Integer.toString(condition), context);
    }
}
