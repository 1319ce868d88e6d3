/*
 * Collects the active advisories, warnings and special warnings for the location's class20 area
 * from the office's warning JSON. get sets the page link and area name first, then fetches the
 * JSON through a single-step SyncPromise. It keeps the area's entries whose status is not CANCELED
 * and sorts each code through WeatherWarningDefs into one of three name lists, without repeats.
 * The format methods join those lists with commas for display.
 */
package info.evravo.amedes.ported.model.logic;

import com.google.gson.reflect.TypeToken;

import info.evravo.amedes.common.model.entity.Location;
import info.evravo.amedes.common.model.entity.WeatherWarningEntity;
import info.evravo.amedes.ported.cnst.WeatherWarningDefs;

import java.util.ArrayList;
import java.util.List;

import org.riversun.promise.Action;
import org.riversun.promise.Func;
import org.riversun.promise.SyncPromise;

public class GetWeatherWarningModel extends HttpModelBase {

	public static class GetWeatherWarningException extends Exception {
		public GetWeatherWarningException(String message) {
			super(message);
		}
	}

	/**
	 * Compared by exact string equality against WeatherWarningDefs types and against
	 * Warning.status.
	 */
	private static final String ADVISORY = "注意報";
	private static final String WARNING = "警報";
	private static final String SPECIAL_WARNING = "特別警報";
	private static final String CANCELED = "解除";

	private final static String WEATHER_WARNING_URL_TEMPLATE = "https://www.jma.go.jp/bosai/warning/#area_type=class20s&area_code=%s";
	private final static String WEATHER_WARNING_JSON_URL_TEMPLATE = "https://www.jma.go.jp/bosai/warning/data/warning/%s.json";

	/**
	 * Gson shape of the warning file: area types, each holding areas with their warning entries.
	 */
	private class WeatherWarningJson {
		public List<AreaType> areaTypes;
	}

	private class AreaType {
		public List<Area> areas;
	}

	private class Area {
		public String code;
		public List<Warning> warnings;
	}

	private class Warning {
		public String code;
		public String status;
	}

	public static WeatherWarningEntity get(final Location location) throws GetWeatherWarningException {
		final WeatherWarningEntity ret = new WeatherWarningEntity();
		final Exception[] errors = new Exception[] {
				null
		};

		final AreaIds areaIds;
		try {
			areaIds = resolveArea(location);
		} catch (ResolveAreaException e) {
			throw new GetWeatherWarningException(e.getMessage());
		}
		// Set before any request, so these values depend only on resolveArea.
		ret.setUrl(String.format(WEATHER_WARNING_URL_TEMPLATE, areaIds.class20Id));
		ret.setArea(areaIds.class20Name);

		SyncPromise.all(new Func() {
			@Override
			public void run(Action wait, Object o) throws Exception {
				wait.resolve(requestJson(String.format(WEATHER_WARNING_JSON_URL_TEMPLATE, areaIds.officeId),
						new TypeToken<WeatherWarningJson>() {
						}));
			}
		}).then(new Func() {

			@Override
			public void run(Action wait, Object o) throws Exception {
				// SyncPromise.all with one Func still yields a list, so the decoded file is
				// element 0.
				WeatherWarningJson weatherWarning = (WeatherWarningJson) ((List<Object>) o).get(0);
				// The second area type is the one searched for class20 codes, so fewer than two
				// types is a failure.
				if (weatherWarning.areaTypes.size() < 2) {
					throw new GetWeatherWarningException("Failed to get weather warning.");
				}
				List<Warning> warnings = new ArrayList<>();
				for (Area area : weatherWarning.areaTypes.get(1).areas) {
					if (areaIds.class20Id.equals(area.code)) {
						for (Warning warning : area.warnings) {
							// Entries whose status equals CANCELED, or whose code is null, are
							// dropped.
							if (!warning.status.equals(CANCELED)) {
								if (warning.code != null) {
									warnings.add(warning);
								}
							}
						}
					}
				}
				for (Warning warning : warnings) {
					// A code missing from defs aborts the whole result rather than being skipped.
					WeatherWarningDefs.WeatherWarningDef warningDef = WeatherWarningDefs.defs.get(warning.code);
					if (warningDef == null) {
						throw new GetWeatherWarningException("unknown weather warning code: " + warning.code);
					}
					// Types other than the three constants fall through the switch and are
					// ignored; the contains checks keep each name once per list.
					switch (warningDef.type) {
						case ADVISORY:
							if (!ret.getAdvisories().contains(warningDef.name)) {
								ret.getAdvisories().add(warningDef.name);
							}
						break;
						case SPECIAL_WARNING:
							if (!ret.getSpecialWarnings().contains(warningDef.name)) {
								ret.getSpecialWarnings().add(warningDef.name);
							}
						break;
						case WARNING:
							if (!ret.getWarnings().contains(warningDef.name)) {
								ret.getWarnings().add(warningDef.name);
							}
						break;
					}
				}
				wait.resolve();

			}
		}).then(resolveFunc, catchFunc(errors)).start();

		if (errors[0] != null) {
			throw new GetWeatherWarningException(errors[0].getMessage());
		}
		return ret;
	}

	public static String formatAdvisory(WeatherWarningEntity warning) {
		return concat(warning.getAdvisories());
	}

	public static String formatWarninigs(WeatherWarningEntity warning) {
		return concat(warning.getWarnings());
	}

	public static String formatSpecialWarninigs(WeatherWarningEntity warning) {
		return concat(warning.getSpecialWarnings());
	}

	/**
	 * Joined with commas and no spaces; for example, a and b give "a,b", and an empty list gives
	 * an empty string.
	 */
	private static String concat(List<String> strings) {
		StringBuilder ret = new StringBuilder();
		for (String s : strings) {
			if (ret.length() > 0) {
				ret.append(",");
			}
			ret.append(s);
		}
		return ret.toString();
	}

}
