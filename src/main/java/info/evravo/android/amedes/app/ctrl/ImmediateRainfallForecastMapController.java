/*
 * Supplies the immediate rainfall forecast's message types, string ids and zoom storage to the
 * shared map controller. The zoom level is read from and written to a preference model, so a level
 * saved by setZoomLevel is picked up by the next URL fetch, because getUrlFunction reads
 * getZoomLevel each time it runs. The URL function queries image URLs by the location's latitude
 * and longitude at that zoom level, and a failure surfaces as GetImageUrlException to the base
 * controller's failure consumer.
 */
package info.evravo.android.amedes.app.ctrl;

import info.evravo.amedes.common.model.entity.Location;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.amedes.ported.model.logic.GetImageUrlException;
import info.evravo.amedes.ported.model.logic.GetImageUrlModel;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.app.model.pref.ImmediateRainfallMapZoomLevelPreferenceModel;
import info.evravo.android.chocochip.model.logic.Async;

import java.util.List;

public class ImmediateRainfallForecastMapController extends ImmediateForecastMapControllerBase {
	@Override
	protected Async.ThrowableFunction<Location, List<RainfallAreaImageUrl>, GetImageUrlException> getUrlFunction() {
		return new Async.ThrowableFunction<Location, List<RainfallAreaImageUrl>, GetImageUrlException>() {
			@Override
			public List<RainfallAreaImageUrl> accept(Location location)
					throws GetImageUrlException {
				// The zoom level is read when the function runs, not when it is created, so a
				// refetch after zooming uses the new level.
				return GetImageUrlModel.getImmediateUrls(
						location.getLatitude(), location.getLongitude(), getZoomLevel());
			}
		};
	}

	@Override
	protected int getZoomLevel() {
		return ImmediateRainfallMapZoomLevelPreferenceModel.loadZoomLevel();
	}

	@Override
	protected void setZoomLevel(int level) {
		ImmediateRainfallMapZoomLevelPreferenceModel.saveZoomLevel(level);
	}

	@Override
	protected AmedesGlobalMessageEnum startupMessage() {
		return AmedesGlobalMessageEnum.IMMEDIATE_FORECAST_MAP_KICKED;
	}

	@Override
	protected AmedesGlobalMessageEnum getUrlSucceedMessage() {
		return AmedesGlobalMessageEnum.GET_IMMEDIATE_FORECAST_MAP_URL_SUCCEEDED;
	}

	@Override
	protected AmedesGlobalMessageEnum getUrlFailureMessage() {
		return AmedesGlobalMessageEnum.GET_IMMEDIATE_FORECAST_MAP_URL_FAILURE;
	}

	@Override
	protected AmedesGlobalMessageEnum getImageSuccessMessage() {
		return AmedesGlobalMessageEnum.GET_IMMEDIATE_FORECAST_MAP_SUCCEEDED;
	}

	@Override
	protected AmedesGlobalMessageEnum getImageFailureMessage() {
		return AmedesGlobalMessageEnum.GET_IMMEDIATE_FORECAST_MAP_FAILURE;
	}

	@Override
	protected int getImageFailureMessageId() {
		return R.string.immediate_forecast_map_get_image_failure;
	}

	@Override
	protected int getUrlFailureMessageId() {
		return R.string.immedate_forecast_map_get_url_failure;
	}

	@Override
	protected int titleId() {
		return R.string.immedate_forecast_map_title;
	}
}
