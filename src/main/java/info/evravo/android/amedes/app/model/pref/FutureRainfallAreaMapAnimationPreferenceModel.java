/*
 * Stores whether the future rainfall area map should animate, reading false when nothing has been
 * saved yet.
 */
package info.evravo.android.amedes.app.model.pref;

import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public class FutureRainfallAreaMapAnimationPreferenceModel extends PreferenceModelBase {
    private static final String KEY = "info.evravo.android.amedes.model.pref.FutureRainfallAreaMapAnimationPreferenceModel.animate";

    public static boolean load() {
        return loadBoolean(KEY, false);
    }

    public static void save(boolean animate) {
        saveBoolean(KEY, animate);
    }
}
