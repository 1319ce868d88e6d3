/*
 * Shared clamping for the per-map zoom level preference classes that extend it.
 */
package info.evravo.android.amedes.app.model.pref;

import info.evravo.amedes.ported.cnst.AmedesServerConstants;
import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public abstract class ZoomLevelPreferenceModelBase extends PreferenceModelBase {

    /**
     * Applies the upper bound first and the lower bound second, so if the minimum ever exceeded
     * the maximum the minimum would win.
     */
    protected static int sanitize(int zoomLevel) {
        return Math.max(Math.min(zoomLevel, AmedesServerConstants.RAINFALL_IMAGE_MAX_ZOOM_LEVEL), AmedesServerConstants.RAINFALL_IMAGE_MIN_ZOOM_LEVEL);
    }
}
