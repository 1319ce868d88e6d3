/*
 * Manages how long a widget's weather warning alarm sounds, an Integer kept through static methods
 * of WeatherWarningAlarmDurationPreferenceModel. onCreate shows the stored duration in the dialog
 * item and enables it only while the saved warning flag is on and saved sleep mode is off. onOk
 * saves whatever the dialog holds, and onDeleted removes the value with the widget.
 * loadCurrentValue and saveValue read and write the same stored value directly.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmDurationPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmDurationConfigDialogPreference;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigManagerBase;

/**
 * <p>
 * 天気警報通知の鳴動時間を管理するマネージャです。
 * </p>
 */
public class WeatherWarningAlarmDurationConfigManager
                        extends WidgetConfigManagerBase<Integer> {
    /**
     * 明示的なインスタンス生成を行う場合はこのコンストラクタを使用します。
     * @param activity アクティビティ
     */
    public WeatherWarningAlarmDurationConfigManager(
            final PreferenceActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(int appWidgetId, Context context) {
        super.onCreate(appWidgetId, context);
        findAlarmDurationPreference().setDuration(
            WeatherWarningAlarmDurationPreferenceModel.load(appWidgetId, context)
        );
        // Example: warning on and sleep off enables the item, while warning on with sleep on, or
        // warning off, disables it.
        findAlarmDurationPreference().setEnabled(
                // 天気警報通知が有効な場合にのみ警報停止までの時間設定可能とする
                new WeatherWarningAlarmPreferenceModel().load(appWidgetId, context)
                // スリープモードが有効な場合は天気警報通知が有効でも通知禁止とする
              && !new SleepModePreferenceModel().load(appWidgetId, context)
        );
    }

    @Override
    public void onDeleted(int appWidgetId, Context context) {
        super.onDeleted(appWidgetId, context);
        WeatherWarningAlarmDurationPreferenceModel.remove(appWidgetId, context);
    }

    @Override
    public String getSummaryString(int appWidgetId, Context context) {
        // Summary を扱わない Preference
        return null;
    }

    @Override
    public boolean onOk(int appWidgetId, Context context) {
        // Saves the dialog's current duration, not the stored one, so edits made in the dialog
        // persist only when onOk runs.
        WeatherWarningAlarmDurationPreferenceModel.save(
                findAlarmDurationPreference().getDuration(),
                appWidgetId,
                context
        );
        return true;
    }

    @Override
    public Integer loadCurrentValue(int appWidgetId, Context context) {
        return WeatherWarningAlarmDurationPreferenceModel.load(
                appWidgetId,
                context
        );
    }

    @Override
    public void saveValue(Integer value, int appWidgetId, Context context) {
        // value is unboxed here, so a null argument throws NullPointerException.
        WeatherWarningAlarmDurationPreferenceModel.save(
                value.intValue(),
                appWidgetId,
                context
       );
    }

    /**
     * 鳴動時間を設定する View を返します。
     * @return 鳴動時間を設定する View
     */
    private AlarmDurationConfigDialogPreference findAlarmDurationPreference() {
        return findPreference(
                "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmDurationPreferenceModel",
                AlarmDurationConfigDialogPreference.class
        );
    }
    
    @Override
    public boolean onPreferenceChange(
            final int appWidgetId,
            final Preference p,
            final Object newValue,
            final Context context) {
    	// Stores nothing and returns true. The duration is written only by onOk or saveValue.
    	return true;
    }

    @Override
    public String getPreferenceKey(int appWidgetId) {
        // The key carries no widget ID, unlike the checkbox keys, and matches the one
        // findAlarmDurationPreference looks up.
        return "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmDurationPreferenceModel";
    }
}
