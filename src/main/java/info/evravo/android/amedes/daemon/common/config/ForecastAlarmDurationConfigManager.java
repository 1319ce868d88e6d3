/*
 * Per-widget duration setting of the forecast alarm, held as an Integer in
 * ForecastAlarmDurationPreferenceModel and edited in a dialog preference. onCreate copies the
 * stored duration into the dialog and enables the dialog if the forecast alarm is on and sleep
 * mode is off. onOk writes the dialog's current duration back. onPreferenceChange accepts each
 * change without storing it, which leaves saving to onOk. onDeleted removes the stored value when
 * the widget is deleted.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.ForecastAlarmDurationPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.ForecastAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmDurationConfigDialogPreference;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigManagerBase;

/** 天気予報アラーム時間設定画面 */
public class ForecastAlarmDurationConfigManager extends WidgetConfigManagerBase<Integer> {

    public ForecastAlarmDurationConfigManager(PreferenceActivity configActivity) {
    	super(configActivity);
	}

	@Override
	public void onCreate(int appWidgetId, Context context) {
		super.onCreate(appWidgetId, context);

		// 設定を読み込む
		findAlarmDurationPreference().setDuration(
				ForecastAlarmDurationPreferenceModel.load(appWidgetId, context));

		// The enabled state comes from the two stored models at creation only; later changes of
		// the forecast alarm checkbox reach this dialog through ForecastAlarmConfigManager, which
		// uses the same key.
		Preference pref = findAlarmDurationPreference();
		pref.setEnabled(new ForecastAlarmPreferenceModel().load(appWidgetId, context)
				&& !new SleepModePreferenceModel().load(appWidgetId, context));
	}

	@Override
	public void onDeleted(int appWidgetId, Context context) {
		super.onDeleted(appWidgetId, context);
		// Runs after the base cleanup and drops this widget's stored duration.
		ForecastAlarmDurationPreferenceModel.remove(appWidgetId, context);
	}

	@Override
	public boolean onOk(int appWidgetId, Context context) {
		// アラーム時間を保存
		ForecastAlarmDurationPreferenceModel.save(
				findAlarmDurationPreference().getDuration(), appWidgetId, context);
        // The result is true whatever duration was saved.
        return true;
	}

	@Override
	public boolean onPreferenceChange(int appWidgetId, Preference preference,
			Object newValue, Context context) {
		// Every change is accepted and nothing is stored here; the dialog value is saved in onOk.
		return true;
	}

    // -------------------------------------------------------------------------
    // アラーム時間設定用データへのアクセス
    // -------------------------------------------------------------------------

	@Override
	public Integer loadCurrentValue(int appWidgetId, Context context) {
		return ForecastAlarmDurationPreferenceModel.load(appWidgetId, context);
	}

	@Override
	public void saveValue(Integer value, int appWidgetId, Context context) {
		ForecastAlarmDurationPreferenceModel.save(value, appWidgetId, context);
	}

	// -------------------------------------------------------------------------
    // 設定画面ウィジェットへのアクセス
    // -------------------------------------------------------------------------

	/** アラーム停止条件設定画面を取得する */
	private AlarmDurationConfigDialogPreference findAlarmDurationPreference() {
		// The key has no widget id, unlike the condition list, so the lookup finds the same dialog
		// whichever widget the screen is opened for.
		return findPreference(
				"info.evravo.android.amedes.widget.model.pref.ForecastAlarmDurationPreferenceModel",
				AlarmDurationConfigDialogPreference.class);
	}

	@Override
	public String getPreferenceKey(int appWidgetId) {
		// Same fixed string as findAlarmDurationPreference, with no widget id appended.
		return "info.evravo.android.amedes.widget.model.pref.ForecastAlarmDurationPreferenceModel";
	}

	@Override
	public String getSummaryString(int appWidgetId, Context context) {
		// No summary text is supplied for this dialog.
		return null;
	}

}
