/*
 * Manages the alarm sound of a widget's weather warning, stored as a Uri by
 * WeatherWarningAlarmSoundPreferenceModel. onCreate sets the dialog item's enabled state from the
 * saved warning and sleep flags, then loads the stored Uri into it. onOk saves the Uri the dialog
 * holds, and onDeleted removes it with the widget. getSummaryString turns the stored Uri into
 * text: a null Uri is shown as the silent label, any other as the ringtone's title.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmSoundPreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmSoundConfigDialogPreference;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigManagerBase;

/**
 * alarm sound of weather warnings.
 */
public class WeatherWarningAlarmSoundConfigManager
        extends WidgetConfigManagerBase<Uri> {
    /**
     * アクティビティから情報を取得するためのホストを受け取ります。
     * @param activity アクティビティ
     */
    public WeatherWarningAlarmSoundConfigManager(
            final PreferenceActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(int appWidgetId, Context context) {
        super.onCreate(appWidgetId, context);
        updateEnable(appWidgetId, context);
        getPreference().setUri(
            WeatherWarningAlarmSoundPreferenceModel.load(appWidgetId, context)
        );
    }

    @Override
    public void onDeleted(int appWidgetId, Context context) {
        super.onDeleted(appWidgetId, context);
        WeatherWarningAlarmSoundPreferenceModel.remove(appWidgetId, context);
    }

    /**
     * 有効/無効の状態を更新します。
     * @param appWidgetId アプリウィジェットID
     * @param context コンテキスト
     */
    private void updateEnable(int appWidgetId, Context context) {
        // Enabled only while the saved warning flag is on and saved sleep mode is off. Sleep mode
        // wins, so warning on plus sleep on still disables the item.
        getPreference().setEnabled(
                // 天気警報通知が有効な場合にのみサウンド設定を可能とする
                new WeatherWarningAlarmPreferenceModel().load(appWidgetId, context)
                // スリープモードが有効な場合は天気警報通知が有効でも通知しない
             && !new SleepModePreferenceModel().load(appWidgetId, context)
        );
    }

    @Override
    public Uri loadCurrentValue(int appWidgetId, Context context) {
        return WeatherWarningAlarmSoundPreferenceModel.load(
                appWidgetId,
                context
        );
    }

    @Override
    public boolean onPreferenceChange(int appWidgetId, Preference p,
            Object newValue, Context context) {
        // Stores nothing and returns true. The sound is written only by onOk or saveValue.
        return true;
    }

    @Override
    public void saveValue(Uri value, int appWidgetId, Context context) {
        WeatherWarningAlarmSoundPreferenceModel.save(
                value,
                appWidgetId,
                context
        );
    }

    /**
     * Reads the stored Uri, not the one in the dialog, so the summary shows the saved choice.
     */
    @Override
    public String getSummaryString(int appWidgetId, Context context) {
        Uri sound
                = WeatherWarningAlarmSoundPreferenceModel.load(
                        appWidgetId,
                        context
                    );
        // A null Uri stands for no sound and maps to the silent label string.
        if (sound == null) {
            return context.getString(R.string.widget_config_alarm_silent);
        } else {
            // RingtoneManager returns null for a Uri it cannot turn into a Ringtone, and then no
            // summary text is returned.
            Ringtone p = RingtoneManager.getRingtone(context, sound);
            if (p != null) {
                return p.getTitle(context);
            } else {
                return null;
            }
        }
    }

    @Override
    public boolean onOk(int appWidgetId, Context context) {
        // Saves the dialog's Uri, which may differ from the stored one until this runs.
        WeatherWarningAlarmSoundPreferenceModel.save(
                getPreference().getUri(),
                appWidgetId,
                context
        );
        return true;
    }

    /**
     * このマネージャが管理する設定項目の View を返します。
     * @return ウィジェット設定項目の View
     */
    private AlarmSoundConfigDialogPreference getPreference() {
        return findPreference(
                "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmSoundPreferenceModel",
                AlarmSoundConfigDialogPreference.class
        );
    }

    @Override
    public String getPreferenceKey(int appWidgetId) {
        return "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmSoundPreferenceModel";
    }
}
