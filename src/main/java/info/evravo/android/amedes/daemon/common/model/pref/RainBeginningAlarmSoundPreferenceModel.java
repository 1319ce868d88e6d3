/*
 * Stores the per-widget sound for the rain-beginning alarm as two entries: a silent flag and the
 * URI text. A null URI means silent. load checks the flag before the URI, so silence overrides any
 * stored URI.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public class RainBeginningAlarmSoundPreferenceModel extends PreferenceModelBase {
    private static final String IS_SILENT_KEY = "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmSoundPreferenceModel.isSilent";
    public static final String KEY = "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmSoundPreferenceModel";
    public static final Uri DEFAULT_SOUND_URI = Settings.System.DEFAULT_NOTIFICATION_URI;

    public static void save(Uri soundUri, int appWidgetId, Context context) {
        if (soundUri == null) {
            // Saving null only sets the flag and leaves any earlier URI text in place. That text
            // is ignored until a non-null save clears the flag and overwrites it.
            saveBoolean(IS_SILENT_KEY + appWidgetId, true, context);
        } else {
            saveBoolean(IS_SILENT_KEY + appWidgetId, false, context);
            saveString(KEY + appWidgetId, soundUri.toString(), context);
        }
    }

    public static void remove(int appWidgetId, Context context) {
        remove(KEY + appWidgetId, context);
        remove(IS_SILENT_KEY + appWidgetId, context);
    }

    /**
     * Returns null when silent, DEFAULT_SOUND_URI when no URI was saved, and otherwise the parsed
     * saved URI.
     */
    public static Uri load(int appWidgetId, Context context) {
        if (loadBoolean(IS_SILENT_KEY + appWidgetId, false, context)) {
            return null;
        }

        String soundUri = loadString(KEY + appWidgetId, null, context);
        if (soundUri == null) {
            return DEFAULT_SOUND_URI;
        } else {
            return Uri.parse(soundUri);
        }
    }
}
