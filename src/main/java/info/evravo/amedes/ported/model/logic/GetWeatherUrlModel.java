/*
 * Builds three web-page links for a location: the area page and forecast page from its class20 id,
 * and the station temperature table from the office id and the nearest station. get resolves the
 * area and fetches the forecast-area and station tables in parallel via SyncPromise. The then step
 * fills ret. Failures are stored in errors and rethrown as GetWeatherUrlsException after start.
 */
package info.evravo.amedes.ported.model.logic;

import com.google.gson.reflect.TypeToken;

import info.evravo.amedes.common.model.entity.Location;
import info.evravo.amedes.common.model.entity.WeatherUrlsEntity;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.riversun.promise.Action;
import org.riversun.promise.Func;
import org.riversun.promise.SyncPromise;

public class GetWeatherUrlModel extends GetWeatherThingModelBase {

	protected final static String BOSAI_URL_TEMPLATE = "https://www.jma.go.jp/bosai/#area_type=class20s&area_code=%s&pattern=default";
	protected final static String FORECAST_URL_TEMPLATE = "https://www.jma.go.jp/bosai/forecast/#area_type=class20s&area_code=%s";
	/**
	 * The first %s takes the office id and the second takes the station id.
	 */
	protected final static String TEMPERATUE_URL_TEMPLATE = "https://www.jma.go.jp/bosai/amedas/#area_type=offices&area_code=%s&amdno=%s&format=table1h";

	public static class GetWeatherUrlsException extends Exception {
		public GetWeatherUrlsException(String message) {
			super(message);
		}
	}

	public static WeatherUrlsEntity get(Location location) throws GetWeatherUrlsException {
		final WeatherUrlsEntity ret = new WeatherUrlsEntity();
		final Exception[] errors = new Exception[] {
				null
		};
		final AreaIds areaIds;
		try {
			areaIds = resolveArea(location);
		} catch (ResolveAreaException e) {
			throw new GetWeatherUrlsException(e.getMessage());
		}

		// Results come back as a list indexed by Func order: forecast areas at 0 and the station
		// table at 1.
		SyncPromise.all(new Func() {
			@Override
			public void run(Action wait, Object prev) throws IOException {
				wait.resolve(requestJson(FORECAST_AREA_URL, new TypeToken<Map<String, List<ForecastArea>>>() {
				}, 86400000L));
			}
		}, new Func() {
			@Override
			public void run(Action wait, Object prev) throws IOException {
				wait.resolve(requestJson(AMEDAS_TABLE_URL, new TypeToken<Map<String, Amedas>>() {
				}, 86400000L));
			}
		}).then(new Func() {

			@Override
			public void run(Action wait, Object o) throws Exception {
				List<Object> list = (List<Object>) o;
				Map<String, List<ForecastArea>> forecastAreas = (Map<String, List<ForecastArea>>) list.get(0);
				Map<String, Amedas> amedasTable = (Map<String, Amedas>) list.get(1);
				// These two links need only the area ids, so they are set before the station
				// lookup; if that lookup fails, get throws and ret is never returned.
				ret.setBosaiUrl(String.format(BOSAI_URL_TEMPLATE, areaIds.class20Id));
				ret.setForecastUrl(String.format(FORECAST_URL_TEMPLATE, areaIds.class20Id));
				List<String> amedasIdCandidates = getAmedasIdCandidates(areaIds, forecastAreas);
				if (amedasIdCandidates == null) {
					// Thrown with the info model's exception type; only its message survives,
					// rewrapped as GetWeatherUrlsException below.
					throw new GetWeatherInfoModel.GetWeatherInfoException("could not find amedas area.");
				}
				// Only the nearest id is used here, although the sort also leaves
				// amedasIdCandidates reordered.
				String amedasId = findNearestAmedasId(location, amedasIdCandidates, amedasTable);
				if (amedasId == null) {
					throw new GetWeatherInfoModel.GetWeatherInfoException("could not find amedas area.");
				}
				ret.setTemperatureUrl(String.format(TEMPERATUE_URL_TEMPLATE, areaIds.officeId, amedasId));
				wait.resolve();
			}
		}, catchFunc(errors)).then(resolveFunc, catchFunc(errors)).start();

		if (errors[0] != null) {
			throw new GetWeatherUrlsException(errors[0].getMessage());
		}
		return ret;
	}
}
