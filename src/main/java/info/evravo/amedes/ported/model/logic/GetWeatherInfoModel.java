/*
 * Builds a WeatherInfoEntity for a location from the weather service's JSON: current, maximum and
 * minimum observed temperature, forecast temperature, and the highest rainfall probability for
 * today. get first resolves area ids. It then fetches the forecast-area table, the station table
 * and the latest observation time in parallel through SyncPromise, and picks the station nearest
 * to the location. A nested SyncPromise fetches that station's observations and the office
 * forecast. Results go into the shared ret object and failures into a one-slot error array that is
 * checked after start returns. formatProbability turns the stored probability into display text.
 */
package info.evravo.amedes.ported.model.logic;

import android.util.Log;

import com.google.gson.reflect.TypeToken;

import info.evravo.amedes.common.model.entity.Location;
import info.evravo.amedes.common.model.entity.RainfallProbabilityEntity;
import info.evravo.amedes.common.model.entity.WeatherInfoEntity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.riversun.promise.Action;
import org.riversun.promise.Func;
import org.riversun.promise.SyncPromise;

public class GetWeatherInfoModel extends GetWeatherThingModelBase {

	/**
	 * Filled with a station id and a yyyyMMdd_HH stamp rounded down to a three-hour boundary (see
	 * getAmedasData).
	 */
	private static final String AMEDAS_DATA_URL_TEMPLATE = "https://www.jma.go.jp/bosai/amedas/data/point/%s/%s.json";
	private final static String FORECAST_DATA_URL_TEMPLATE = "https://www.jma.go.jp/bosai/forecast/data/forecast/%s.json";
	private final static String LATEST_TIME_URL_TEMPLATE = "https://www.jma.go.jp/bosai/amedas/data/latest_time.txt?__time__=%s";

	/**
	 * Hours, observation keys and "today" below are read in this zone rather than the device's
	 * zone.
	 */
	private static final TimeZone jpTimeZone = TimeZone.getTimeZone("Asia/Tokyo");

	public static class GetWeatherInfoException extends Exception {
		public GetWeatherInfoException(String message) {
			super(message);
		}
	}

	/**
	 * The error check after the outer start() relies on both chains having run by then. Any
	 * failure, such as no station, an empty observation list or too few forecast series, is
	 * rethrown carrying only its message.
	 */
	public static WeatherInfoEntity get(final Location location) throws GetWeatherInfoException {
		final WeatherInfoEntity ret = new WeatherInfoEntity();
		// One-slot holder that lets the anonymous Funcs report a failure back to this method; the
		// outer and inner chains share it.
		final Exception[] error = new Exception[] {
				null
		};
		final String dateStr = getDateStr();

		final AreaIds areaIds;
		try {
			areaIds = resolveArea(location);
		} catch (ResolveAreaException e) {
			throw new GetWeatherInfoException(e.getMessage());
		}

		// The three fetches are independent, and the then step reads their results by index in the
		// order the Funcs are listed here.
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
		}, new Func() {
			@Override
			public void run(Action wait, Object prev) throws IOException {
				wait.resolve(requestText(String.format(LATEST_TIME_URL_TEMPLATE, dateStr)));
			}
		}).then(new Func() {
			@Override
			public void run(final Action wait, Object o) throws Exception {
				List<Object> list = (List<Object>) o;
				final Map<String, List<ForecastArea>> forecastAreas = (Map<String, List<ForecastArea>>) list.get(0);
				final Map<String, Amedas> amedasTable = (Map<String, Amedas>) list.get(1);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
				// Turns a trailing offset such as +09:00 into +0900 so the Z pattern can parse it.
				final Date date = format.parse(((String) list.get(2)).replaceFirst(":([0-9]+)$", "$1"));
				final List<String> amedasIdCandidates = getAmedasIdCandidates(areaIds, forecastAreas);
				if (amedasIdCandidates == null) {
					throw new GetWeatherInfoException("could not find amedas area.");
				}
				// This call sorts amedasIdCandidates in place, nearest first, so getAmedasData
				// below also tries the nearest station first.
				final String amedasId = findNearestAmedasId(location, amedasIdCandidates, amedasTable);
				if (amedasId == null) {
					throw new GetWeatherInfoException("could not find amedas area.");
				}
				final Amedas amedas = amedasTable.get(amedasId);
				if (amedas == null) {
					throw new GetWeatherInfoException("could not find amedas area.");
				}
				ret.setAmedasAreaName(amedas.kjName);
				ret.setAreaNameEn(amedas.enName);
				// Inner parallel pair: the station observations and the office forecast;
				// fixAreaCode may replace the office id used for the forecast file.
				SyncPromise.all(new Func() {
					@Override
					public void run(Action wait, Object prev) throws Exception {
						AmedasData amedasData = getAmedasData(amedasIdCandidates, date, dateStr);
						if (amedasData == null) {
							throw new GetWeatherInfoException("could not find forecast area.");
						}
						wait.resolve(amedasData);
					}
				}, new Func() {
					@Override
					public void run(Action wait, Object prev) throws Exception {
						wait.resolve(requestJson(String.format(FORECAST_DATA_URL_TEMPLATE, fixAreaCode(areaIds.officeId), dateStr),
								new TypeToken<List<ForecastData>>() {
								}));
					}
				}).then(new Func() {
					@Override
					public void run(Action wait, Object prev) throws Exception {
						List<Object> list = (List<Object>) prev;
						AmedasData amedasData = (AmedasData) list.get(0);
						List<ForecastData> forecastDataList = (List<ForecastData>) list.get(1);
						// Only the first element of each observation list is used, and an empty
						// list aborts the whole result instead of leaving a field unset.
						if (amedasData.temp.size() == 0) {
							throw new GetWeatherInfoException("Failed to get current temperature");
						}
						ret.setCurrentTemperature(amedasData.temp.get(0).floatValue());
						if (amedasData.maxTemp.size() == 0) {
							throw new GetWeatherInfoException("Failed to get max temperature");
						}
						ret.setMaxTemperature(amedasData.maxTemp.get(0).floatValue());
						if (amedasData.minTemp.size() == 0) {
							throw new GetWeatherInfoException("Failed to get min temperature");
						}
						ret.setMinTemperature(amedasData.minTemp.get(0).floatValue());
						if (forecastDataList.size() == 0) {
							throw new GetWeatherInfoException("Failed to get temperature/probability.");
						}
						ForecastData forecastData = forecastDataList.get(0);
						// Index 1 is read for rainfall probabilities and index 2 for temperatures,
						// so fewer than three series cannot be used.
						if (forecastData.timeSeries.size() < 3) {
							throw new GetWeatherInfoException("Failed to get temperature/probability.");
						}
						Calendar cal = Calendar.getInstance();
						cal.setTimeZone(jpTimeZone);
						cal.setTime(format.parse(forecastData.reportDatetime));
						int hour = cal.get(Calendar.HOUR_OF_DAY);
						String temperatureTime;
						// Together with the check below, report hours 0-10 give 05, hours 11-16
						// give 11 and hours 17-23 give 17. For example, hour 14 gives 11, while
						// hour 8 first becomes 11 and is then overwritten with 05.
						if (hour >= 5 && hour < 17) {
							temperatureTime = "11";
						} else {
							temperatureTime = "17";
						}
						if (hour < 11) {
							temperatureTime = "05";
						}
						ForecastTimeSeriesEntity forecastTemp = null;
						// There is no break, so if several entries match the station id, the last
						// one wins.
						for (ForecastTimeSeriesEntity forecastTimeSeriesEntity : forecastData.timeSeries.get(2).areas) {
							if (forecastTimeSeriesEntity.area != null && amedasId.equals(forecastTimeSeriesEntity.area.code)) {
								forecastTemp = forecastTimeSeriesEntity;
							}
						}
						if (forecastTemp == null || forecastTemp.temps == null || forecastTemp.temps.size() == 0) {
							throw new GetWeatherInfoException("Failed to get temperature.");
						}
						// For a 17 report, the forecast min and max are set from temps 0 and 1
						// only when the current Tokyo hour is before 5; otherwise both stay unset.
						// For 05 and 11 reports only the max is set, from temps 0.
						if (temperatureTime.equals("17")) {
							cal.setTime(new Date());
							if (cal.get(Calendar.HOUR_OF_DAY) < 5) {
								ret.setForecastMinTemperature(Float.parseFloat(forecastTemp.temps.get(0)));
								ret.setForecastMaxTemperature(Float.parseFloat(forecastTemp.temps.get(1)));
							}
						} else {
							ret.setForecastMaxTemperature(Float.parseFloat(forecastTemp.temps.get(0)));
						}
						ForecastTimeSeries forecastTimeSeries = forecastData.timeSeries.get(1);
						ForecastTimeSeriesEntity forecastProb = null;
						for (ForecastTimeSeriesEntity e : forecastTimeSeries.areas) {
							if (e.area != null && areaIds.class10Id.equals(e.area.code)) {
								forecastProb = e;
							}
						}
						// pops and timeDefines are read side by side by index, so their sizes must
						// match.
						if (forecastProb == null || forecastProb.pops == null || forecastTimeSeries.timeDefines == null
								|| forecastTimeSeries.timeDefines.size() != forecastProb.pops.size()) {
							throw new GetWeatherInfoException("Failed to get temperature/probability.");
						}
						cal.setTime(new Date());
						int day = cal.get(Calendar.DATE);
						int rainfall = -1;
						Calendar startTime = null;
						// Keeps the highest probability among slots dated today, and <= lets a
						// later slot win a tie. For example, today's slots 06, 12 and 18 with 10,
						// 30 and 30 give 30 starting at 18.
						for (int i = 0; i < forecastTimeSeries.timeDefines.size(); i++) {
							cal.setTime(format.parse(forecastTimeSeries.timeDefines.get(i)));
							int rainfall_pop = Integer.parseInt(forecastProb.pops.get(i));
							if (cal.get(Calendar.DATE) == day) {
								if (rainfall <= rainfall_pop) {
									startTime = Calendar.getInstance(jpTimeZone);
									startTime.setTime(cal.getTime());
									rainfall = rainfall_pop;
								}
							}
						}
						// rainfall stays at -1 only when no slot falls on today's date.
						if (rainfall == -1) {
							throw new GetWeatherInfoException("Failed to get probability.");
						}
						int startHour = startTime.get(Calendar.HOUR_OF_DAY);
						// The window runs six hours from the chosen slot, so a start of 18 gives
						// an end of 24.
						ret.setRainfallProbability(
								new RainfallProbabilityEntity(areaIds.officeName + forecastProb.area.name, startHour, startHour + 6, rainfall));

						wait.resolve();
					}
				}, catchFunc(error)).then(resolveFunc, catchFunc(error)).start();

				// Resolves the outer step once the inner chain has been started; the inner chain's
				// failures land in the same error slot.
				wait.resolve();
			}
		}, catchFunc(error)).then(resolveFunc, catchFunc(error)).start();

		// Both chains share error, so a failure in either is rethrown here with its message only.
		if (error[0] != null) {
			throw new GetWeatherInfoException(error[0].getMessage());
		}

		return ret;
	}

	/**
	 * Gson shape of one forecast file entry; ForecastTimeSeries and the classes below nest inside
	 * it.
	 */
	private class ForecastData {
		public String reportDatetime;
		public List<ForecastTimeSeries> timeSeries;
	}

	private class ForecastTimeSeries {
		public List<String> timeDefines;
		public List<ForecastTimeSeriesEntity> areas;
	}

	private class ForecastTimeSeriesEntity {
		public List<String> temps;
		public List<String> pops;
		public ForecastTimeSeriesArea area;
	}

	private class ForecastTimeSeriesArea {
		public String code;
		public String name;
	}

	/**
	 * One station's observation record at a single time; the first element of each list is taken.
	 */
	private class AmedasData {
		public List<Double> temp;
		public List<Double> maxTemp;
		public List<Double> minTemp;
	}

	/**
	 * Rounds the observation time down to a three-hour block for the file name, then looks up the
	 * exact time key inside that file. For example, 14:20:00 has HOUR 2, so the file stamp ends in
	 * _12 while the key stays ...142000. Candidates are tried in list order; a failed request is
	 * logged and the next candidate is tried, and null means no candidate had the key.
	 */
	private static AmedasData getAmedasData(List<String> amedasIdCandidates, Date date, final String dateStr) {
		Calendar cal = Calendar.getInstance(jpTimeZone);
		cal.setTime(date);
		SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		simpleFormat.setTimeZone(jpTimeZone);
		String dateString = simpleFormat.format(cal.getTime());
		// HOUR is the 12-hour field, so setting it keeps AM/PM; for example, 23 reads as 11,
		// rounds to 9, and stays 21.
		int hour = cal.get(Calendar.HOUR);
		cal.set(Calendar.HOUR, hour - (hour % 3));
		SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMdd_HH");
		hourFormat.setTimeZone(jpTimeZone);
		String hourStr = hourFormat.format(cal.getTime());
		for (String amedasId : amedasIdCandidates) {
			try {
				Map<String, AmedasData> result = requestJson(String.format(AMEDAS_DATA_URL_TEMPLATE, amedasId, hourStr, dateStr),
						new TypeToken<Map<String, AmedasData>>() {
						});
				AmedasData data = result.get(dateString);
				if (data != null) {
					return data;
				}
			} catch (IOException e) {
				Log.e("amedes", e.getLocalizedMessage());
			}
		}
		return null;
	}

	// Some office ids have their forecast published under another office id
	private static String fixAreaCode(String officeId) {
		switch (officeId) {
			default:
			return officeId;
			case "014030":
				return "014100";
			case "460040":
				return "460100";
		}
	}

	/**
	 * An unset probability prints as "- %"; otherwise values 30, 18 and 24 print as "30% (18-24)".
	 */
	public static String formatProbability(WeatherInfoEntity info) {
		StringBuilder ret = new StringBuilder();
		if (info.getRainfallProbability() == null) {
			ret.append("- %");
		} else {
			ret.append(info.getRainfallProbability().getProbability());
			ret.append("% (");
			ret.append(formatHour(info.getRainfallProbability().getStartHour()));
			ret.append("-");
			ret.append(formatHour(info.getRainfallProbability().getEndHour()));
			ret.append(")");
		}
		return ret.toString();
	}

	/**
	 * Values above 24 wrap, so 30 gives 6, but 24 itself is kept so that an end hour reads 24
	 * rather than 0.
	 */
	private static int formatHour(int time) {
		if (time == 24) { // midnight
			return time;
		} else {
			return time % 24;
		}
	}

}
