/*
 * Stores a per-spot alarm sound as a silent flag plus a URI string, each under a base key with the
 * spot id appended. save(null) sets only the flag, and load checks the flag first. With no flag
 * and no stored URI, load falls back to the system default notification sound.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public class WeatherWarningAlarmSoundPreferenceModel extends PreferenceModelBase {

	public static final String KEY = "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmSoundPreferenceModel";

	public static final Uri DEFAULT_SOUND_URI = Settings.System.DEFAULT_NOTIFICATION_URI;

	private static final String IS_SILENT_KEY = "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmSoundPreferenceModel.isSilent";

	public static void save(Uri sound, int spotId, Context context) {
		if (sound == null) {
			saveBoolean(IS_SILENT_KEY + spotId, true, context);
			return;
		}
		saveBoolean(IS_SILENT_KEY + spotId, false, context);
		saveString(KEY + spotId, sound.toString(), context);
	}

	public static void remove(int spotId, Context context) {
		remove(KEY + spotId, context);
		remove(IS_SILENT_KEY + spotId, context);
	}

	public static Uri load(int spotId, Context context) {
		// The flag wins over any URI string left from an earlier save, because save(null) leaves
		// that string in place.
		if (loadBoolean(IS_SILENT_KEY + spotId, false, context)) {
			return null;
		}
		String uriString = loadString(KEY + spotId, null, context);
		if (uriString == null) {
			return DEFAULT_SOUND_URI;
		}
		return Uri.parse(uriString);
	}

}
