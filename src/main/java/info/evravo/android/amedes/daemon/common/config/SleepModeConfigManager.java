/*
 * Keeps a widget's alarm settings in step with its sleep mode checkbox. onCreate must run before
 * onPreferenceChange, since it stores the widget ID that the checkbox and list keys end with. Each
 * of the three alarm groups (rain beginning, forecast and weather warning) follows one rule: its
 * own checkbox is usable only while sleep is off, and its LED, sound, duration and condition or
 * target items are usable only while sleep is off and that checkbox is checked. The shared alarm
 * time item stays usable while sleep is off and any of the three checkboxes is checked.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.BooleanPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmDurationConfigDialogPreference;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmLedColorConfigDialogPreference;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmSoundConfigDialogPreference;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmTimeConfigDialogPreference;
import info.evravo.android.amedes.daemon.common.view.pref.WeatherWarningAlarmTargetDialogPreference;
import info.evravo.android.amedes.daemon.widget.config.WidgetBooleanConfigManagerBase;
import info.evravo.android.chocochip.util.ReflectionUtil;

/**
 * スリープモード設定を管理するマネージャです。
 */
public class SleepModeConfigManager extends WidgetBooleanConfigManagerBase {
    /**
     * @param activity アクティビティ
     */
    public SleepModeConfigManager(final PreferenceActivity activity) {
        super(activity);
    }

    /** Tracks the widget ID of this manager's preference. */
    private int appWidgetId;

    /**
     * Runs the base setup first, then keeps the widget ID. Until this is called the field holds 0,
     * so every key built with it would end in 0 and not match this widget's items.
     */
    @Override
    public void onCreate(final int appWidgetId, final Context context) {
        super.onCreate(appWidgetId, context);
        this.appWidgetId = appWidgetId;
    }

    /**
     * Derives every enabled state from newValue, the state the sleep checkbox is moving to,
     * combined with the checked state the alarm checkboxes have now. It always returns true.
     */
    @Override
    public boolean onPreferenceChange(final int appWidgetId, final Preference p,
            final Object newValue, final Context context) {
        // True here means sleep mode is being switched on, which disables the whole alarm section.
        Boolean sleep = ReflectionUtil.cast(newValue, Boolean.class, context);

        // Only greys the rain beginning checkbox out and leaves its checked value alone, so
        // turning sleep off again re-enables its items as before.
        CheckBoxPreference rainBeginningAlarm = findAlarmPreference();
    	rainBeginningAlarm.setEnabled(!sleep);

    	// Example: with sleep going to false and the rain beginning box checked, the LED, sound,
    	// duration and condition items become enabled. If the box is unchecked they stay disabled
    	// even though sleep is off.
    	boolean checked = findAlarmPreference().isChecked();
    	findLedPreference().setEnabled(!sleep && checked);
    	findSoundPreference().setEnabled(!sleep && checked);

    	findDurationPreference().setEnabled(!sleep && checked);

        findConditionPreference().setEnabled(!sleep && checked);
        // Forecast items go through setEnabledIfExists, so a screen that lacks them is skipped
        // instead of being dereferenced. The rain beginning and weather warning items are used
        // directly.
        setEnabledIfExists(findForecastAlarmPreference(), !sleep);

        final CheckBoxPreference forecastAlarmPreference = findForecastAlarmPreference();
        // A missing forecast checkbox counts as unchecked, which keeps its detail items off and
        // leaves it out of the alarm time condition below.
        boolean forecastChecked = forecastAlarmPreference != null ? forecastAlarmPreference.isChecked() : false;
        setEnabledIfExists(findForecastLedPreference(), !sleep && forecastChecked);
        setEnabledIfExists(findForecastSoundPreference(), !sleep && forecastChecked);
        setEnabledIfExists(findForecastDurationPreference(), !sleep && forecastChecked);
        setEnabledIfExists(findForecastConditionPreference(), !sleep && forecastChecked);

        findWeatherWarningPreference().setEnabled(!sleep);
        boolean weatherWarningChecked = findWeatherWarningPreference().isChecked();
        findWeatherWarningLedPreference().setEnabled(!sleep && weatherWarningChecked);
        findWeatherWarningSoundPreference().setEnabled(!sleep && weatherWarningChecked);
        findWeatherWarningDurationPreference().setEnabled(!sleep && weatherWarningChecked);
        findWeatherWarningTargetPreference().setEnabled(!sleep && weatherWarningChecked);
        
        // Example: sleep false with only the weather warning checked still enables the alarm time,
        // while sleep true disables it whatever the three checkboxes hold.
        setEnabledIfExists(findAlarmTimePreference(), !sleep && (checked || forecastChecked || weatherWarningChecked));
        return true;
    }

    /**
     * 指定された設定項目の Enable/Disable を設定したとき、その項目がすでに存在しない場合には何もしません。
     * @param p 設定項目
     * @param enabled Enable の場合には true
     */
    private void setEnabledIfExists(final Preference p, final boolean enabled) {
        if (p != null) {
            p.setEnabled(enabled);
        }
    }

    @Override
    protected Class<? extends BooleanPreferenceModel>
                                        getPreferenceModelClass() {
        return SleepModePreferenceModel.class;
    }
    
    // 設定項目を簡単に取得するためのヘルパーメソッド
    private CheckBoxPreference findAlarmPreference() {
        // Checkbox and list keys are the model class name followed by the widget ID, so with ID 5
        // this key ends in RainBeginningAlarmPreferenceModel5. The dialog items found with
        // findPreference use the bare class name for every widget.
        return findCheckBoxPreference(
                "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmPreferenceModel" + appWidgetId
        );
    }
    
    private AlarmTimeConfigDialogPreference findAlarmTimePreference() {
        // This item is shared by all three alarms and is only ever touched through
        // setEnabledIfExists, so its absence from the screen is tolerated.
        return findPreference(
                "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmTimePreferenceModel",
                AlarmTimeConfigDialogPreference.class
        );
    }
    
    private AlarmLedColorConfigDialogPreference findLedPreference() {
        return findPreference(
                "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmLedColorPreferenceModel",
                AlarmLedColorConfigDialogPreference.class
        );
    }
    
    private AlarmSoundConfigDialogPreference findSoundPreference() {
        return findPreference(
                "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmSoundPreferenceModel",
                AlarmSoundConfigDialogPreference.class
        );
    }
    
    private AlarmDurationConfigDialogPreference findDurationPreference() {
        return findPreference(
                "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmDurationPreferenceModel",
                AlarmDurationConfigDialogPreference.class
        );
    }
    
    private ListPreference findConditionPreference() {
        return findListPreference(
                "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmConditionPreferenceModel" + appWidgetId
        );
    }
    
    private CheckBoxPreference findForecastAlarmPreference() {
        return findCheckBoxPreference(
                "info.evravo.android.amedes.widget.model.pref.ForecastAlarmPreferenceModel" + appWidgetId
        );
    }
    
    private AlarmLedColorConfigDialogPreference findForecastLedPreference() {
        return findPreference(
                "info.evravo.android.amedes.widget.model.pref.ForecastAlarmLedColorPreferenceModel",
                AlarmLedColorConfigDialogPreference.class
        );
    }
    
    private AlarmSoundConfigDialogPreference findForecastSoundPreference() {
        return findPreference(
                "info.evravo.android.amedes.widget.model.pref.ForecastAlarmSoundPreferenceModel",
                AlarmSoundConfigDialogPreference.class
        );
    }
    
    private AlarmDurationConfigDialogPreference findForecastDurationPreference() {
        return findPreference(
                "info.evravo.android.amedes.widget.model.pref.ForecastAlarmDurationPreferenceModel",
                AlarmDurationConfigDialogPreference.class
        );
    }
    
    private ListPreference findForecastConditionPreference() {
        return findListPreference(
                "info.evravo.android.amedes.widget.model.pref.ForecastAlarmConditionPreferenceModel" + appWidgetId
        );
    }
    
    /**
     * Weather warning keys sit under the daemon.common package name, whereas the rain beginning
     * and forecast keys use the widget package name. Each key must match the key of the item on
     * screen exactly.
     */
    private CheckBoxPreference findWeatherWarningPreference() {
        return findCheckBoxPreference(
                "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmPreferenceModel" + appWidgetId
        );
    }
    
    private AlarmLedColorConfigDialogPreference findWeatherWarningLedPreference() {
        return findPreference(
                "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmLedColorPreferenceModel",
                AlarmLedColorConfigDialogPreference.class
        );
    }
    
    private AlarmSoundConfigDialogPreference findWeatherWarningSoundPreference() {
        return findPreference(
                "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmSoundPreferenceModel",
                AlarmSoundConfigDialogPreference.class
        );
    }
    
    private AlarmDurationConfigDialogPreference findWeatherWarningDurationPreference() {
        return findPreference(
                "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmDurationPreferenceModel",
                AlarmDurationConfigDialogPreference.class
        );
    }

    private WeatherWarningAlarmTargetDialogPreference findWeatherWarningTargetPreference() {
        return findPreference(
                "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmTargetPreferenceModel",
                WeatherWarningAlarmTargetDialogPreference.class
        );
    }
}
