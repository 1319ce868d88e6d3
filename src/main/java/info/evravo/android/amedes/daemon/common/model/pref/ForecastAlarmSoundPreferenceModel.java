/*
 * Per-widget forecast alarm sound, kept as a URI string plus a separate silent flag, both keyed by
 * the widget id. A null URI means silent. When neither a sound nor silence has been chosen, load
 * returns the rain beginning alarm's sound for the widget.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;
import android.net.Uri;

import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public class ForecastAlarmSoundPreferenceModel extends PreferenceModelBase {
    public final static String KEY = "info.evravo.android.amedes.widget.model.pref.ForecastAlarmSoundPreferenceModel";
    private final static String IS_SILENT_KEY = "info.evravo.android.amedes.widget.model.pref.ForecastAlarmSoundPreferenceModel.isSilent";
    
	public static void save(Uri alarmSound, int widgetId, final Context context) {
	    if (alarmSound == null) {
    		// Saving silence sets only the flag and leaves any earlier URI stored, so the flag
    		// alone decides the result on load.
    		saveBoolean(IS_SILENT_KEY + Integer.toString(widgetId), true, context);
    		return;
    	}
	    
	    saveBoolean(IS_SILENT_KEY + Integer.toString(widgetId), false, context);
	    saveString(KEY + Integer.toString(widgetId), alarmSound.toString(), context);
	}
	
	public static void remove (int widgetId, final Context context) {
	    remove(KEY + Integer.toString(widgetId), context);
	    remove(IS_SILENT_KEY + Integer.toString(widgetId), context);
	}
	
    public static Uri load (int widgetId, final Context context) {
	    // The flag is checked before the URI, so a silent widget returns null even if an old URI
	    // is still present.
	    if (loadBoolean(IS_SILENT_KEY + Integer.toString(widgetId), false, context))
	        return null;
	    
	    final String rawUri = loadString(KEY + Integer.toString(widgetId), null, context);
	    if (rawUri == null)
	    	return RainBeginningAlarmSoundPreferenceModel.load(widgetId, context);
	    
	    return Uri.parse(rawUri);
	}
}
