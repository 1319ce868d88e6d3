/*
 * Stores the immediate-rainfall map zoom level, passing it through sanitize on save and on load;
 * the default before any save is 10.
 */
package info.evravo.android.amedes.app.model.pref;

public class ImmediateRainfallMapZoomLevelPreferenceModel extends ZoomLevelPreferenceModelBase {
    private static final String KEY = "info.evravo.android.amedes.model.pref.ImmediateRainfallMapZoomLevelPreferenceModel";

    public static void saveZoomLevel(int zoomLevel) {
        saveInteger(KEY, sanitize(zoomLevel));
    }

    public static int loadZoomLevel() {
        return sanitize(loadInteger(KEY, 10));
    }
}
