/*
 * Manages a widget's weather warning alarm checkbox and keeps the items that depend on it in step.
 * onCreate disables the checkbox while the stored sleep mode is on. onPreferenceChange lets the
 * base class handle the change first. It then enables the warning's LED color, sound, duration and
 * target items to match the new value, and enables the shared alarm time item if this alarm or the
 * rain beginning or forecast alarm is checked. The rain beginning and forecast checkboxes are
 * looked up null-safely, so a screen without them treats them as unchecked.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.BooleanPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmDurationConfigDialogPreference;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmLedColorConfigDialogPreference;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmSoundConfigDialogPreference;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmTimeConfigDialogPreference;
import info.evravo.android.amedes.daemon.common.view.pref.WeatherWarningAlarmTargetDialogPreference;
import info.evravo.android.amedes.daemon.widget.config.WidgetBooleanConfigManagerBase;
import info.evravo.android.chocochip.util.ReflectionUtil;

/**
 * 天気警報通知設定を管理するマネージャです。
 */
public class WeatherWarningAlarmConfigManager extends
        WidgetBooleanConfigManagerBase {
    /**
     * 明示的なインスタンス生成を行う場合はこのコンストラクタを使用します。
     * @param activity アクティビティ
     */
    public WeatherWarningAlarmConfigManager(final PreferenceActivity activity) {
        super(activity);
    }

    /**
     * スリープモード設定のモデル。
     */
    private SleepModePreferenceModel sleepModeModel
                                            = new SleepModePreferenceModel();

    @Override
    public void onCreate(int appWidgetId, Context context) {
        super.onCreate(appWidgetId, context);
        // Reads the saved sleep flag for this widget, not the sleep checkbox on screen, so the
        // lock reflects the stored setting when the screen opens.
        boolean sleepMode = sleepModeModel.load(appWidgetId, context);
        // スリープモードが有効な場合には天気警報通知設定を編集できないようにする。
        findCheckBoxPreference(getPreferenceKey(appWidgetId)).setEnabled(!sleepMode);
    }

    @Override
    protected Class<? extends BooleanPreferenceModel> getPreferenceModelClass() {
        return WeatherWarningAlarmPreferenceModel.class;
    }

    @Override
    public boolean onPreferenceChange(
            final int appWidgetId,
            final Preference p,
            final Object newValue,
            final Context context) {
        // Called first so the base class handles the change before the dependent items are
        // adjusted. Its result is returned unchanged at the end, whatever happens in between.
        boolean result
                = super.onPreferenceChange(appWidgetId, p, newValue, context);

        // checked is the state the checkbox is moving to, so the dependent items follow the new
        // value rather than the one still shown.
        Boolean checked
                = ReflectionUtil.cast(newValue, Boolean.class, context);

        // いずれかの通知が有効な場合にのみアラーム時刻の設定を許可する。
        AlarmTimeConfigDialogPreference alarmPreference
                = findPreference(
                    "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmTimePreferenceModel",
                    AlarmTimeConfigDialogPreference.class
                );
        // Example: unchecking the warning while the rain beginning box is checked keeps the alarm
        // time enabled. Unchecking it while neither other box exists or is checked disables it.
        alarmPreference.setEnabled(
                checked
                    || rainBeginningAlarmChecked(appWidgetId)
                    || forecastAlarmChecked(appWidgetId)
        );

        // 天気警報通知の関連設定の有効/無効を切り替える
        findPreference(
                "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmLedColorPreferenceModel",
                AlarmLedColorConfigDialogPreference.class
            ).setEnabled(checked);

        findPreference(
                "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmSoundPreferenceModel",
                AlarmSoundConfigDialogPreference.class
            ).setEnabled(checked);

        findPreference(
                "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmDurationPreferenceModel",
                AlarmDurationConfigDialogPreference.class
            ).setEnabled(checked);

        findPreference(
                "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmTargetPreferenceModel",
                WeatherWarningAlarmTargetDialogPreference.class
            ).setEnabled(checked);

        return result;
    }

    /**
     * 雨始まり通知が有効かどうかを返します。設定項目が存在しない場合は false です。
     * @param appWidgetId アプリウィジェットID
     * @return 有効な場合は true
     */
    private boolean rainBeginningAlarmChecked(int appWidgetId) {
        // The widget ID comes from the caller, as this class keeps no ID field. With ID 5 the key
        // ends in RainBeginningAlarmPreferenceModel5.
        CheckBoxPreference rainBeginningAlarmPreference
                = findCheckBoxPreference(
                    "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmPreferenceModel"
                            + appWidgetId
                );
        return rainBeginningAlarmPreference == null
                ? false : rainBeginningAlarmPreference.isChecked();
    }

    /**
     * 予報通知が有効かどうかを返します。設定項目が存在しない場合は false です。
     * @param appWidgetId アプリウィジェットID
     * @return 有効な場合は true
     */
    private boolean forecastAlarmChecked(int appWidgetId) {
        CheckBoxPreference forecastAlarmPreference
                = findCheckBoxPreference(
                    "info.evravo.android.amedes.widget.model.pref.ForecastAlarmPreferenceModel"
                            + appWidgetId
                );
        return forecastAlarmPreference == null
                ? false : forecastAlarmPreference.isChecked();
    }
}
