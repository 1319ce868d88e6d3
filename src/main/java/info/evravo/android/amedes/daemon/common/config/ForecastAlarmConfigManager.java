/*
 * Manages the forecast alarm on/off checkbox for a widget, stored through
 * ForecastAlarmPreferenceModel by the boolean base class. When the checkbox changes, it enables or
 * disables the related settings. The LED color, sound, duration and condition screens follow the
 * new value directly. The shared alarm time screen stays enabled while the rain-beginning or
 * weather-warning alarm checkbox is also checked. At creation the checkbox is disabled while sleep
 * mode is on.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.BooleanPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.ForecastAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmDurationConfigDialogPreference;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmLedColorConfigDialogPreference;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmSoundConfigDialogPreference;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmTimeConfigDialogPreference;
import info.evravo.android.amedes.daemon.widget.config.WidgetBooleanConfigManagerBase;
import info.evravo.android.chocochip.util.ReflectionUtil;

/** 天気予報アラーム設定画面 */
public class ForecastAlarmConfigManager extends WidgetBooleanConfigManagerBase {

	/**
	 * Created once per manager and reused; only load is called on it.
	 */
	private SleepModePreferenceModel sleepModeModel = new SleepModePreferenceModel();

    public ForecastAlarmConfigManager(PreferenceActivity configActivity) {
		super(configActivity);
	}

    @Override
	public void onCreate(int widgetId, Context context) {
		super.onCreate(widgetId, context);
		boolean sleepMode = sleepModeModel.load(widgetId, context);
        CheckBoxPreference forecastAlarmPreference = findCheckBoxPreference(getPreferenceKey(widgetId));
        // Only this checkbox is set here; each dependent screen sets its own enabled state in its
        // own onCreate from the stored models.
        forecastAlarmPreference.setEnabled(!sleepMode);
	}

    @Override
	protected Class<? extends BooleanPreferenceModel> getPreferenceModelClass() {
		return ForecastAlarmPreferenceModel.class;
	}

	@Override
	public boolean onPreferenceChange(int widgetId, Preference preference,
			Object newValue, Context context) {
		// The base class result is returned unchanged, so the base decides whether the change is
		// accepted; the enabling below runs in either case.
		boolean ret = super.onPreferenceChange(widgetId, preference, newValue, context);
		Boolean checked = ReflectionUtil.cast(newValue, Boolean.class, context);

        // アラーム時刻設定画面の有効/無効制御
		AlarmTimeConfigDialogPreference alarmTimePreference = findPreference(
				"info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmTimePreferenceModel",
				AlarmTimeConfigDialogPreference.class);
		// The alarm time screen serves several alarms, so unchecking the forecast alarm while the
		// rain-beginning alarm is still checked leaves it enabled.
		alarmTimePreference.setEnabled(
				checked || beginningAlarmChecked(widgetId) || weatherWarningAlarmChecked(widgetId));

        // アラームLED色設定画面の有効/無効制御
        AlarmLedColorConfigDialogPreference ledColorPreference = findPreference(
        		"info.evravo.android.amedes.widget.model.pref.ForecastAlarmLedColorPreferenceModel",
        		AlarmLedColorConfigDialogPreference.class);
        // The LED color, sound and duration dialogs are looked up by fixed keys without the widget
        // id, the same strings their own managers use.
        ledColorPreference.setEnabled(checked);

        // アラーム音設定画面の有効/無効制御
        AlarmSoundConfigDialogPreference soundPreference = findPreference(
        		"info.evravo.android.amedes.widget.model.pref.ForecastAlarmSoundPreferenceModel",
        		AlarmSoundConfigDialogPreference.class);
        soundPreference.setEnabled(checked);

        // アラーム停止条件設定画面の有効/無効制御
        AlarmDurationConfigDialogPreference durationPreference = findPreference(
        		"info.evravo.android.amedes.widget.model.pref.ForecastAlarmDurationPreferenceModel",
        		AlarmDurationConfigDialogPreference.class);
        durationPreference.setEnabled(checked);

        // Unlike the dialogs above, this key carries the widget id, matching
        // ForecastAlarmConditionConfigManager.getPreferenceKey.
        ListPreference alarmCondition = findListPreference(
        		"info.evravo.android.amedes.widget.model.pref.ForecastAlarmConditionPreferenceModel"+widgetId);
        alarmCondition.setEnabled(checked);

		return ret;
	}

	private boolean beginningAlarmChecked(int widgetId) {
		CheckBoxPreference pref = findCheckBoxPreference(
        		"info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmPreferenceModel"+widgetId);
		// A checkbox missing from the screen counts as unchecked, so the alarm time screen then
		// depends only on the other alarms.
		return (pref == null ? false : pref.isChecked());
	}

	private boolean weatherWarningAlarmChecked(int widgetId) {
		CheckBoxPreference pref = findCheckBoxPreference(
        		"info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmPreferenceModel"+widgetId);
		return (pref == null ? false : pref.isChecked());
	}

}
