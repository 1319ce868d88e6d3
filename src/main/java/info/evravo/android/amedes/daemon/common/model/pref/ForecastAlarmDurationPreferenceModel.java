/*
 * Per-widget forecast alarm duration, stored as an integer under KEY plus the widget id, with
 * remove deleting that same key.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;

import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public class ForecastAlarmDurationPreferenceModel extends PreferenceModelBase {
    public final static String KEY = "info.evravo.android.amedes.widget.model.pref.ForecastAlarmDurationPreferenceModel";
    
	/**
	 * Until a value is saved here, the widget's rain beginning alarm duration is returned instead;
	 * that fallback is looked up on every call, even when a value exists.
	 */
	public static int load (int widgetId, final Context context) {
	    return loadInteger (KEY + Integer.toString(widgetId),
                                RainBeginningAlarmDurationPreferenceModel.load(widgetId, context),
                                context);
	}
	
	public static void remove (int widgetId, final Context context) {
	    remove (KEY + Integer.toString(widgetId), context);
	}
	
	public static void save (final int duration, int widgetId, final Context context) {
	    saveInteger (KEY + Integer.toString(widgetId), duration, context);
	}
}
