/*
 * Fills the forecast interval list with three choices for a widget and maps them to
 * WidgetForecastIntervalPreferenceModel. onCreate sets localised labels as entries and enum names
 * as entry values, paired by index, on the list found by the widget's key. Values pass through the
 * generic manager as enum name strings; loadCurrentValue and saveValue convert with name and
 * valueOf. The summary shows the stored interval's label in the current locale, and onDeleted
 * removes the stored interval.
 */
package info.evravo.android.amedes.daemon.widget.config;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import info.evravo.amedes.common.model.entity.ForecastIntervalEnum;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetForecastIntervalPreferenceModel;
import info.evravo.android.chocochip.appwidget.config.ListWidgetConfigManagerBase;
import info.evravo.android.chocochip.util.LocaleUtil;

import java.util.Locale;

public class WidgetForecastIntervalConfigManager extends ListWidgetConfigManagerBase {

	public WidgetForecastIntervalConfigManager(PreferenceActivity parentActivity) {
		super(parentActivity);
	}

	@Override
	public void onCreate(int appWidgetId, Context context) {

		super.onCreate(appWidgetId, context);

		Locale locale = LocaleUtil.getCurrentLocale();
		// Entries and entryValues must stay in the same order, since index 0 of one labels index 0
		// of the other.
		String[] entries = new String[] {
				ForecastIntervalEnum.EVERY_1_HOUR.label(locale),
				ForecastIntervalEnum.EVERY_2_HOUR.label(locale),
				ForecastIntervalEnum.EVERY_3_HOUR.label(locale), };

		String[] entryValues = new String[] { ForecastIntervalEnum.EVERY_1_HOUR.name(),
				ForecastIntervalEnum.EVERY_2_HOUR.name(),
				ForecastIntervalEnum.EVERY_3_HOUR.name(), };

		// Uses the per-widget key, so setEntries must run after super.onCreate has set up the
		// preference screen.
		ListPreference lp = findListPreference(getPreferenceKey(appWidgetId));
		lp.setEntries(entries);
		lp.setEntryValues(entryValues);

	}

	@Override
	public void onDeleted(int appWidgetId, Context context) {
		super.onDeleted(appWidgetId, context);
		WidgetForecastIntervalPreferenceModel.remove(appWidgetId, context);
	}

	@Override
	public String getPreferenceKey(int appWidgetId) {
		// The widget id is appended, so id 7 gives the fixed prefix followed by "7".
		return "info.evravo.android.amedes.widget.model.pref.WidgetForecastIntervalPrefenceModel" + appWidgetId;
	}

	@Override
	public String loadCurrentValue(int appWidgetId, Context context) {
		return WidgetForecastIntervalPreferenceModel.load(appWidgetId, context).name();
	}

	@Override
	public void saveValue(String newValue, int appWidgetId, Context context) {
		// ForecastIntervalEnum.valueOf throws IllegalArgumentException for a name not in the enum;
		// the list only offers the three names set in onCreate.
		WidgetForecastIntervalPreferenceModel.save(appWidgetId,
				ForecastIntervalEnum.valueOf(newValue), context);
	}

	@Override
	public String getSummaryString(int appWidgetId, Context context) {
		// Reads the stored interval again and labels it with the current locale, so the summary
		// follows locale changes.
		return WidgetForecastIntervalPreferenceModel.load(appWidgetId, context).label(
				LocaleUtil.getCurrentLocale());
	}
}
