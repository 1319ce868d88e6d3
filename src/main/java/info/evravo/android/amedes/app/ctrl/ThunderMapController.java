/*
 * Supplies the thunder-cloud details to the shared immediate-forecast map base: how image URLs are
 * fetched for a location, which zoom limit and stored zoom level apply, and which messages,
 * strings and extra layout the base uses at each step. The base drives the flow. Each method here
 * returns a constant or delegates to a preference or model call, so the class keeps no state of
 * its own.
 */
package info.evravo.android.amedes.app.ctrl;

import info.evravo.amedes.common.model.entity.Location;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.amedes.ported.cnst.AmedesServerConstants;
import info.evravo.amedes.ported.model.logic.GetImageUrlException;
import info.evravo.amedes.ported.model.logic.GetImageUrlModel;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.app.model.pref.ThunderMapZoomLevelPreferenceModel;
import info.evravo.android.chocochip.model.logic.Async;

import java.util.List;

/**
 * アメダス雷雲マップコントローラー
 *
 */
public class ThunderMapController extends ImmediateForecastMapControllerBase {

    @Override
    protected Async.ThrowableFunction<Location, List<RainfallAreaImageUrl>, GetImageUrlException> getUrlFunction() {
        // The zoom level is read from preferences each time accept runs, so a saved zoom change
        // applies to the next URL fetch without building a new function.
        return new Async.ThrowableFunction<Location, List<RainfallAreaImageUrl>, GetImageUrlException>() {
            @Override
            public List<RainfallAreaImageUrl> accept(Location location)
                    throws GetImageUrlException {
                // Any GetImageUrlException passes unchanged to whoever calls accept.
                return GetImageUrlModel.getThunderUrls(
                        location.getLatitude(),
                        location.getLongitude(),
                        getZoomLevel());
            }
        };
    }

    @Override
    protected int getMaxZoomLevel() {
        return AmedesServerConstants.THUNDER_IMAGE_MAX_ZOOM_LEVEL;
    }

    @Override
    protected int getZoomLevel() {
        // There is no cached copy; each read goes to the preference, which stays the single source
        // for both the getter and the setter.
        return ThunderMapZoomLevelPreferenceModel.loadZoomLevel();
    }

    @Override
    protected void setZoomLevel(final int zoomLevel) {
        ThunderMapZoomLevelPreferenceModel.saveZoomLevel(zoomLevel);
    }

    @Override
    protected AmedesGlobalMessageEnum startupMessage() {
        return AmedesGlobalMessageEnum.THUNDER_MAP_KICKED;
    }

    @Override
    protected AmedesGlobalMessageEnum getUrlSucceedMessage() {
        return AmedesGlobalMessageEnum.GET_THUNDER_MAP_URL_SUCCEEDED;
    }

    @Override
    protected AmedesGlobalMessageEnum getUrlFailureMessage() {
        return AmedesGlobalMessageEnum.GET_THUNDER_MAP_URL_FAILURE;
    }

    @Override
    protected int getUrlFailureMessageId() {
        return R.string.thunder_map_get_url_failure;
    }

    @Override
    protected AmedesGlobalMessageEnum getImageSuccessMessage() {
        return AmedesGlobalMessageEnum.GET_THUNDER_MAP_SUCCEEDED;
    }

    @Override
    protected AmedesGlobalMessageEnum getImageFailureMessage() {
        return AmedesGlobalMessageEnum.GET_THUNDER_MAP_FAILURE;
    }


    @Override
    protected int getImageFailureMessageId() {
        return R.string.thunder_map_get_image_failure;
    }


    @Override
    protected int additionalContentsId() {
        // The thunder variant adds its description layout to the map screen through this hook.
        return R.layout.thunder_map_description;
    }

    @Override
    protected int titleId() {
        return R.string.thunder_map_title;
    }

}
