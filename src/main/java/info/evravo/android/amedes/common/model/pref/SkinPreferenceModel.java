/*
 * Stores the chosen skin name as a single string preference under a fixed key; flush removes it.
 */
package info.evravo.android.amedes.common.model.pref;

import android.content.Context;

import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public class SkinPreferenceModel extends PreferenceModelBase {

	private static final String KEY = "info.evravo.android.amedes.model.pref.SkinPreferenceModel";

	public static void save(String skinName) {
		saveString(KEY, skinName);
	}

	public static String load() {
		// The cast makes null select the loadString overload taking a String rather than a
		// Context.
		return loadString(KEY, (String) null);
	}

	public static String load(Context context) {
		return loadString(KEY, context);
	}

	public static void flush() {
		remove(KEY);
	}
}
