/*
 * Per-widget LED color setting of the forecast alarm, stored as an int in
 * ForecastAlarmLedColorPreferenceModel and edited in a color dialog. onCreate copies the stored
 * color into the dialog and sets its enabled state, onOk stores the dialog's color, and onDeleted
 * removes the stored value. The generic value type is String, so loadCurrentValue and saveValue
 * convert the int color to and from decimal text.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.ForecastAlarmLedColorPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.ForecastAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmLedColorConfigDialogPreference;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigManagerBase;

/** 天気予報アラームLED設定画面 */
public class ForecastAlarmLedColorConfigManager extends WidgetConfigManagerBase<String> {

    public ForecastAlarmLedColorConfigManager(PreferenceActivity configActivity) {
    	super(configActivity);
	}

    @Override
	public void onCreate(int appWidgetId, Context context) {
		super.onCreate(appWidgetId, context);

		// 設定を読み込む
		getPreference().setColor(ForecastAlarmLedColorPreferenceModel.load(appWidgetId, context));

		// Must run after the color is set, since it only changes the enabled state of the same
		// dialog.
		updateEnable(appWidgetId, context);
	}

    @Override
	public void onDeleted(int appWidgetId, Context context) {
		super.onDeleted(appWidgetId, context);
		// Drops this widget's stored color after the base cleanup.
		ForecastAlarmLedColorPreferenceModel.remove(appWidgetId, context);
	}

    private void updateEnable(int appWidgetId, Context context) {
    	// Both conditions are read from storage, not from the on-screen checkboxes, so a checkbox
    	// change not yet saved does not show here; ForecastAlarmConfigManager handles later
    	// checkbox changes.
    	getPreference().setEnabled(new ForecastAlarmPreferenceModel().load(appWidgetId, context)
    			&& !new SleepModePreferenceModel().load(appWidgetId, context));
    }

	// -------------------------------------------------------------------------
    // アラームLED色設定用データへのアクセス
    // -------------------------------------------------------------------------

	@Override
	public String loadCurrentValue(int appWidgetId, Context context) {
		// Integer.toString gives signed decimal, so an int with the top bit set, such as
		// 0xFFFF0000, becomes "-65536", and parseInt in saveValue reads it back to the same int.
		return Integer.toString(ForecastAlarmLedColorPreferenceModel.load(appWidgetId, context));
	}

	@Override
	public void saveValue(String value, int appWidgetId, Context context) {
		// Text that is not a decimal int makes parseInt throw NumberFormatException.
		ForecastAlarmLedColorPreferenceModel.save(
				Integer.parseInt(value), appWidgetId, context);
	}

	@Override
	public boolean onOk(int appWidgetId, Context context) {
		// 設定を保存
		ForecastAlarmLedColorPreferenceModel.save(
				getPreference().getColor(), appWidgetId, context);
		// The result is true whatever color was saved.
		return true;
	}

	//-------------------------------------------------------------------------
    // 設定画面ウィジェットへのアクセス
    //-------------------------------------------------------------------------

	private AlarmLedColorConfigDialogPreference getPreference() {
		// Looked up by a fixed key without the widget id, the same string
		// ForecastAlarmConfigManager uses to enable or disable this dialog.
		return findPreference(
				"info.evravo.android.amedes.widget.model.pref.ForecastAlarmLedColorPreferenceModel",
				AlarmLedColorConfigDialogPreference.class);
	}

	@Override
	public String getPreferenceKey(int appWidgetId) {
		return "info.evravo.android.amedes.widget.model.pref.ForecastAlarmLedColorPreferenceModel";
	}

	@Override
	public String getSummaryString(int appWidgetId, Context context) {
		return null;
	}

	@Override
	public boolean onPreferenceChange(int appWidgetId, Preference preference,
			Object newValue, Context context) {
		// Every change is accepted without storing it; the color is saved in onOk.
		return true;
	}

}
