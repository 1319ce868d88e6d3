/*
 * Per-widget time of the last update, stored as a long under KEY plus the widget id. Load returns
 * -1 when nothing has been saved, so -1 marks a widget with no recorded update.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;

import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public class LastUpdatePreferenceModel extends PreferenceModelBase {
    private final static String KEY = "info.evravo.android.amedes.widget.model.pref.WidgetLastUpdatePreferenceModel";
    
	public static long load (int widgetId, final Context context) {
	    return loadLong(KEY + Integer.toString(widgetId), -1l, context);
	}
	
	public static void save (final long lastUpdate, int widgetId, final Context context) {
	    saveLong(KEY + Integer.toString(widgetId), lastUpdate, context);
	}

    public static void remove (int widgetId, final Context context) {
        remove(KEY + Integer.toString(widgetId), context);
    }
}
