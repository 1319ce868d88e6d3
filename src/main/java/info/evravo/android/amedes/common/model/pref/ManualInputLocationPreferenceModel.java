/*
 * Keeps a most-recent-first history of manually entered location strings, stored as a string array
 * preference. save reloads the list, moves the entry to the front and trims it.
 */
package info.evravo.android.amedes.common.model.pref;

import android.content.Context;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.model.pref.PreferenceModelBase;
import info.evravo.android.chocochip.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONException;

public class ManualInputLocationPreferenceModel extends PreferenceModelBase {

	private static final String KEY = "info.evravo.android.amedes.model.pref.ManualInputLocationPreferenceModel";
	/**
	 * At most ten entries; saving an eleventh new string drops the oldest, last one.
	 */
	private static final int MAX_SAVE = 10;

	public static ArrayList<String> get() {
		Context context =
				GlobalContextHolder.getInstance().getChocochipContext().getContext();
		return get(context);
	}

	public static ArrayList<String> get(Context context) {
		try {
			String[] a = loadStringArray(KEY, context);
			ArrayList<String> result = new ArrayList<String>();
			if (a == null) {
				return result;
			}
			for (String s : a) {
				result.add(s);
			}
			return result;
		} catch (JSONException e) {
			LogUtil.e(e);
			return new ArrayList<String>();
		}
	}

	public static void save(String s) {
		Context context =
				GlobalContextHolder.getInstance().getChocochipContext().getContext();
		save(s, context);
	}

	public static void save(String key, Context context) {
		ArrayList<String> l = get(context);
		// Saving an existing entry moves it: [B, A, C] plus A becomes [A, B, C], with no
		// duplicate.
		if (l.contains(key)) {
			l.remove(key);
		}
		l.add(0, key);
		if (l.size() > MAX_SAVE) {
			l.remove(l.size() - 1);
		}
		saveStringArray(KEY, l.toArray(new String[0]), context);
	}
}
