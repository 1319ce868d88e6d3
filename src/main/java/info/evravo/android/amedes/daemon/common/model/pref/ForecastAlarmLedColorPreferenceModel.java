/*
 * Per-widget LED color for the forecast alarm, stored as an integer under KEY plus the widget id,
 * with remove deleting that same key.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;

import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public class ForecastAlarmLedColorPreferenceModel extends PreferenceModelBase {
    public final static String KEY = "info.evravo.android.amedes.widget.model.pref.ForecastAlarmLedColorPreferenceModel";

    public static void save (final int color, int widgetId, final Context context) {
        saveInteger (KEY + Integer.toString(widgetId), color, context);
    }

    public static void remove (int widgetId, final Context context) {
        remove (KEY + Integer.toString(widgetId), context);
    }

    /**
     * Falls back to the widget's rain beginning LED color when none is saved here; that color is
     * read on each call, whether or not it ends up being used.
     */
    public static int load (int widgetId, final Context context) {
        return loadInteger (KEY + Integer.toString(widgetId), 
                            RainBeginningAlarmLedColorPreferenceModel.load(widgetId, context),
                            context);
    }
}
