/*
 * Stores the thunder map zoom level, clamped by sanitize on save and on load, with an extra cap
 * applied only when loading.
 */
package info.evravo.android.amedes.app.model.pref;

public class ThunderMapZoomLevelPreferenceModel extends ZoomLevelPreferenceModelBase {
    private static final String KEY = "info.evravo.android.amedes.model.pref.ThunderMapZoomLevelPreferenceModel";

    public static void saveZoomLevel(int zoomLevel) {
        saveInteger(KEY, sanitize(zoomLevel));
    }

    public static int loadZoomLevel() {
        // A saved value above 9 stays stored as is and only comes back as 9, so the default 10
        // reads as at most 9.
        int result = loadInteger(KEY, 10);

        // The thunder map is capped at zoom level 9.
        result = Math.min(sanitize(result), 9);

        return result;
    }
}
