/*
 * Stores each widget's forecast interval as the enum constant's name under KEY plus the widget id,
 * and rebuilds it with valueOf on load.
 */
package info.evravo.android.amedes.daemon.widget.model.pref;

import android.content.Context;

import info.evravo.amedes.common.model.entity.ForecastIntervalEnum;
import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public class WidgetForecastIntervalPreferenceModel extends PreferenceModelBase {
	
	public static final String KEY = "info.evravo.android.amedes.widget.model.pref.WidgetForecastIntervalPrefenceModel";
	
	public static void save(int widgetId, ForecastIntervalEnum value, Context context) {
		// value.name() throws NullPointerException for a null value, so nothing is saved in that
		// case.
		saveString(KEY + widgetId, value.name(), context);
	}
	
	public static ForecastIntervalEnum load(int widgetId, Context context) {
		// With no stored entry, the default is EVERY_1_HOUR's name, which then parses back to that
		// constant.
		String s = loadString(KEY + widgetId, ForecastIntervalEnum.EVERY_1_HOUR.name(), context);
	
		// valueOf throws IllegalArgumentException if the stored text matches no constant, for
		// example after a constant is renamed.
		return ForecastIntervalEnum.valueOf(s);
	}
	
	public static void remove(int widgetId, Context context) {
		remove(KEY + widgetId, context);
	}

}
