/*
 * Manages the LED color of a widget's weather warning alarm. The color is kept as an integer by
 * WeatherWarningAlarmLedColorPreferenceModel, while this manager's value type is String, so
 * loadCurrentValue and saveValue convert between the two. onCreate puts the stored color into the
 * dialog item and then sets its enabled state from the saved warning and sleep flags. onOk saves
 * the color the dialog holds, and onDeleted removes it with the widget.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmLedColorPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmLedColorConfigDialogPreference;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigManagerBase;

/**
 * LED Color of weather warning alarms.
 */
public class WeatherWarningAlarmLedColorConfigManager
        extends WidgetConfigManagerBase<String> {
    /**
     * アクティビティから情報を取得するためのホストを受け取ります。
     * @param activity アクティビティ
     */
    public WeatherWarningAlarmLedColorConfigManager(
            final PreferenceActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(int appWidgetId, Context context) {
        super.onCreate(appWidgetId, context);
        getPreference().setColor(
            WeatherWarningAlarmLedColorPreferenceModel.load(appWidgetId, context)
        );
        updateEnable(appWidgetId, context);
    }

    @Override
    public void onDeleted(int appWidgetId, Context context) {
        super.onDeleted(appWidgetId, context);
        WeatherWarningAlarmLedColorPreferenceModel.remove(appWidgetId, context);
    }

    /**
     * 有効/無効の状態を更新します。
     * @param appWidgetId アプリウィジェットID
     * @param context コンテキスト
     */
    private void updateEnable(int appWidgetId, Context context) {
        // Enabled only when the saved warning flag is true and saved sleep mode is false. Both are
        // read anew on each call.
        getPreference().setEnabled(
                // 天気警報通知が有効な場合にのみLEDの色設定を可能とする
                new WeatherWarningAlarmPreferenceModel().load(appWidgetId, context)
                // スリープモードが有効な場合は天気警報通知が有効でも通知しない
             && !new SleepModePreferenceModel().load(appWidgetId, context)
        );
    }

    @Override
    public String getSummaryString(int appWidgetId, Context context) {
        // このプリファレンスは、Summary を表示しない
        return null;
    }

    @Override
    public String loadCurrentValue(int appWidgetId, Context context) {
        // Example: a stored color of 255 is returned as "255", which saveValue turns back into
        // 255.
        return Integer.toString(
                WeatherWarningAlarmLedColorPreferenceModel
                        .load(appWidgetId, context)
        );
    }

    @Override
    public boolean onPreferenceChange(int appWidgetId, Preference p,
            Object newValue, Context context) {
        // Stores nothing and returns true. The color is written only by onOk or saveValue.
        return true;
    }

    @Override
    public void saveValue(String value, int appWidgetId, Context context) {
        // A string that is not a decimal integer makes parseInt throw NumberFormatException, and
        // nothing is saved.
        WeatherWarningAlarmLedColorPreferenceModel.save(
                Integer.parseInt(value), appWidgetId, context
        );
    }

    @Override
    public boolean onOk(int appWidgetId, Context context) {
        // Takes the color from the dialog item rather than the stored value, so dialog edits
        // persist here.
        WeatherWarningAlarmLedColorPreferenceModel.save(
                getPreference().getColor(),
                appWidgetId,
                context
        );
        return true;
    }

    /**
     * このマネージャが管理する設定項目の View を返します。
     * @return ウィジェット設定項目の View
     */
    private AlarmLedColorConfigDialogPreference getPreference() {
        return findPreference(
                "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmLedColorPreferenceModel",
                AlarmLedColorConfigDialogPreference.class
        );
    }

    @Override
    public String getPreferenceKey(int appWidgetId) {
        return "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmLedColorPreferenceModel";
    }
}
