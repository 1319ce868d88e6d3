/*
 * Keeps the LED color for the rain-beginning alarm per widget, as an ARGB integer under KEY
 * followed by the widget id.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;
import android.graphics.Color;

import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public class RainBeginningAlarmLedColorPreferenceModel extends PreferenceModelBase {
    public static final String KEY = "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmLedColorPreferenceModel";
    /**
     * Returned by load when no color is saved for the widget, including after remove has cleared
     * it.
     */
    public static final int DEFAULT_COLOR = Color.RED;

    public static void save(int color, int appWidgetId, Context context) {
        saveInteger(KEY + appWidgetId, color, context);
    }

    public static void remove(int appWidgetId, Context context) {
        remove(KEY + appWidgetId, context);
    }

    public static int load(int appWidgetId, Context context) {
        return loadInteger(KEY + appWidgetId, DEFAULT_COLOR, context);
    }
}
