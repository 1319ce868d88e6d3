/*
 * Manages the start and end time-window dialog for the rain-beginning alarm, storing the two times
 * per widget as strings. onCreate copies both stored times into the dialog. It enables the dialog
 * only when sleep mode is off and at least one of the rain-beginning, forecast or weather warning
 * alarms is on. onOk writes both times from the dialog. loadCurrentValue and saveValue pass the
 * times as a two-element array, start first and end second.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.ForecastAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmTimePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmTimeConfigDialogPreference;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigManagerBase;

public class RainBeginningAlarmTimeConfigManager extends
		WidgetConfigManagerBase<String[]> {
	/**
	 * Each model instance is created once per manager and reused for every load and save it
	 * serves.
	 */
	private RainBeginningAlarmTimePreferenceModel alarmTimeModel = new RainBeginningAlarmTimePreferenceModel();
	private RainBeginningAlarmPreferenceModel alarmModel = new RainBeginningAlarmPreferenceModel();
	private ForecastAlarmPreferenceModel forecastAlarmModel = new ForecastAlarmPreferenceModel();
	private WeatherWarningAlarmPreferenceModel warningModel = new WeatherWarningAlarmPreferenceModel();
	private SleepModePreferenceModel sleepModeModel = new SleepModePreferenceModel();

	public RainBeginningAlarmTimeConfigManager(PreferenceActivity activity) {
		super(activity);
	}

	@Override
	public void onCreate(int appWidgetId, Context context) {
		super.onCreate(appWidgetId, context);
		AlarmTimeConfigDialogPreference alarmTimePreference = findAlarmTimePreference();

		String startTime = alarmTimeModel.loadStartTime(appWidgetId, context);
		String endTime = alarmTimeModel.loadEndTime(appWidgetId, context);
		alarmTimePreference.setStartTime(startTime);
		alarmTimePreference.setEndTime(endTime);

		boolean alarmOn = alarmModel.load(appWidgetId, context);
		boolean forecastAlarmOn = forecastAlarmModel.load(appWidgetId, context);
		boolean weatherWarningAlarmOn = warningModel
				.load(appWidgetId, context);

		boolean sleepModeOn = sleepModeModel.load(appWidgetId, context);
		// Example: sleep off with only the forecast alarm on gives true && (false || true ||
		// false), so the dialog is enabled; with sleep on it is disabled whatever the alarms say.
		// RainBeginningAlarmConfigManager applies the same three-alarm rule when its checkbox
		// changes.
		alarmTimePreference.setEnabled(!sleepModeOn
				&& (alarmOn || forecastAlarmOn || weatherWarningAlarmOn));
	}

	@Override
	public void onDeleted(int appWidgetId, Context context) {
		super.onDeleted(appWidgetId, context);
		// Removal goes through the static remove on the model class, while loading and saving use
		// the alarmTimeModel instance.
		RainBeginningAlarmTimePreferenceModel.remove(appWidgetId, context);
	}

	@Override
	public boolean onOk(int appWidgetId, Context context) {
		AlarmTimeConfigDialogPreference alarmTimePreference = findAlarmTimePreference();

		// The two times are saved as separate calls, start first, then end.
		alarmTimeModel.saveStartTime(alarmTimePreference.getStartTime(),
				appWidgetId, context);
		alarmTimeModel.saveEndTime(alarmTimePreference.getEndTime(),
				appWidgetId, context);
		return true;
	}

	@Override
	public String[] loadCurrentValue(int appWidgetId, Context context) {
		String startTime = alarmTimeModel.loadStartTime(appWidgetId, context);
		String endTime = alarmTimeModel.loadEndTime(appWidgetId, context);
		// Index 0 holds the start time and index 1 the end time, the order saveValue reads them
		// back in.
		return new String[] { startTime, endTime };
	}

	@Override
	public void saveValue(String[] model, int appWidgetId, Context context) {
		// An array of length one saves the start time and then throws
		// ArrayIndexOutOfBoundsException when reading the end time; an empty array throws before
		// anything is saved.
		alarmTimeModel.saveStartTime(model[0], appWidgetId, context);
		alarmTimeModel.saveEndTime(model[1], appWidgetId, context);
	}

	private AlarmTimeConfigDialogPreference findAlarmTimePreference() {
		// getPreferenceKey ignores its argument, so 0 finds this dialog for any widget.
		return findPreference(getPreferenceKey(0),
				AlarmTimeConfigDialogPreference.class);
	}

	@Override
	public String getPreferenceKey(int appWidgetId) {
		return "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmTimePreferenceModel";
	}

	@Override
	public String getSummaryString(int appWidgetId, Context context) {
		// No summary text is supplied for the time window.
		return null;
	}

	@Override
	public boolean onPreferenceChange(int appWidgetId, Preference preference,
			Object newValue, Context context) {
		// do nothing
		return true;
	}

}
