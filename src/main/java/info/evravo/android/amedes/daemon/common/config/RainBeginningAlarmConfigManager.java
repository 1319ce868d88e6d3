/*
 * Handles the rain-beginning alarm on/off checkbox and keeps the settings that depend on it in
 * step. onCreate greys the checkbox out in sleep mode. When the box is ticked or cleared,
 * onPreferenceChange first lets the base class handle the value. It then enables or disables the
 * time, LED colour, sound, duration and condition preferences on the same screen, finding each by
 * its key. The time window is shared, so it also stays enabled while the forecast or weather
 * warning checkbox is ticked.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.BooleanPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmDurationConfigDialogPreference;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmLedColorConfigDialogPreference;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmSoundConfigDialogPreference;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmTimeConfigDialogPreference;
import info.evravo.android.amedes.daemon.widget.config.WidgetBooleanConfigManagerBase;
import info.evravo.android.chocochip.util.ReflectionUtil;

public class RainBeginningAlarmConfigManager extends
		WidgetBooleanConfigManagerBase {
	private SleepModePreferenceModel sleepModeModel = new SleepModePreferenceModel();

	public RainBeginningAlarmConfigManager(PreferenceActivity activity) {
		super(activity);
	}

	@Override
	public void onCreate(int appWidgetId, Context context) {
		super.onCreate(appWidgetId, context);
		boolean sleepModeOn = sleepModeModel.load(appWidgetId, context);
		findCheckBoxPreference(getPreferenceKey(appWidgetId)).setEnabled(
				!sleepModeOn);
	}

	@Override
	protected Class<? extends BooleanPreferenceModel> getPreferenceModelClass() {
		return RainBeginningAlarmPreferenceModel.class;
	}

	@Override
	public boolean onPreferenceChange(int appWidgetId, Preference preference,
			Object newValue, Context context) {
		// The base result is kept and returned unchanged, so this override only adds the enabling
		// of the related preferences.
		boolean superReturnValue = super.onPreferenceChange(appWidgetId,
				preference, newValue, context);

		Boolean alarmEnable = ReflectionUtil.cast(newValue, Boolean.class,
				context);
		// Example: clearing rain-beginning while forecast stays ticked gives false || true ||
		// false, so the time stays enabled while the four settings below turn off.
		findPreference("info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmTimePreferenceModel",
				AlarmTimeConfigDialogPreference.class).setEnabled(
				alarmEnable || forecastAlarmChecked(appWidgetId)
						|| weatherWarningAlarmChecked(appWidgetId));

		findPreference("info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmLedColorPreferenceModel",
				AlarmLedColorConfigDialogPreference.class).setEnabled(
				alarmEnable);
		findPreference("info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmSoundPreferenceModel",
				AlarmSoundConfigDialogPreference.class).setEnabled(alarmEnable);
		findPreference(
				"info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmDurationPreferenceModel",
				AlarmDurationConfigDialogPreference.class).setEnabled(
				alarmEnable);
		findListPreference(
				"info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmConditionPreferenceModel"
						+ appWidgetId).setEnabled(alarmEnable);

		return superReturnValue;
	}

	private boolean forecastAlarmChecked(int appWidgetId) {
		// Reads the live checkbox on this screen rather than the stored model, so a tick not yet
		// saved still counts; if no checkbox has this key, the result is false.
		CheckBoxPreference forecastAlarmCheckBox = findCheckBoxPreference("info.evravo.android.amedes.widget.model.pref.ForecastAlarmPreferenceModel"
				+ appWidgetId);
		return forecastAlarmCheckBox == null ? false
				: forecastAlarmCheckBox.isChecked();
	}

	private boolean weatherWarningAlarmChecked(int appWidgetId) {
		// Works the same as forecastAlarmChecked. This key uses the daemon.common package path,
		// unlike the other keys here, and if no checkbox has exactly this key the method returns
		// false.
		CheckBoxPreference weatherWarningAlarmCheckBox = findCheckBoxPreference("info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmPreferenceModel"
				+ appWidgetId);
		return weatherWarningAlarmCheckBox == null ? false
				: weatherWarningAlarmCheckBox.isChecked();
	}

}
