/*
 * Manages the LED colour dialog for the rain-beginning alarm. The model holds the colour as an
 * int, but loadCurrentValue and saveValue pass it as its decimal string, while onCreate and onOk
 * move the int directly between the model and the dialog. onCreate fills the dialog, then enables
 * it only while the rain-beginning alarm is on and sleep mode is off. onDeleted removes the stored
 * colour.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmLedColorPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmLedColorConfigDialogPreference;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigManagerBase;

public class RainBeginningAlarmLedColorConfigManager extends
		WidgetConfigManagerBase<String> {
	public RainBeginningAlarmLedColorConfigManager(PreferenceActivity activity) {
		super(activity);
	}

	@Override
	public void onCreate(int appWidgetId, Context context) {
		super.onCreate(appWidgetId, context);
		getPreference().setColor(
				RainBeginningAlarmLedColorPreferenceModel.load(appWidgetId,
						context));
		updateEnable(appWidgetId, context);
	}

	@Override
	public void onDeleted(int appWidgetId, Context context) {
		super.onDeleted(appWidgetId, context);
		RainBeginningAlarmLedColorPreferenceModel.remove(appWidgetId, context);
	}

	/**
	 * Follows the rain-beginning alarm switch and sleep mode; alarm off gives false whatever sleep
	 * mode says.
	 */
	private void updateEnable(int appWidgetId, Context context) {
		boolean enable = new RainBeginningAlarmPreferenceModel().load(
				appWidgetId, context);
		boolean sleepModeOn = new SleepModePreferenceModel().load(appWidgetId,
				context);
		getPreference().setEnabled(enable && !sleepModeOn);
	}

	@Override
	public String loadCurrentValue(int appWidgetId, Context context) {
		// Integer.toString keeps the sign, so an int such as -65536 becomes "-65536", which
		// saveValue parses back to the same int.
		return Integer
				.toString(RainBeginningAlarmLedColorPreferenceModel.load(appWidgetId, context));
	}

	@Override
	public void saveValue(String model, int appWidgetId, Context context) {
		// Integer.parseInt throws NumberFormatException for a string that is not a decimal int.
		RainBeginningAlarmLedColorPreferenceModel.save(Integer.parseInt(model),
				appWidgetId, context);
	}

	@Override
	public String getPreferenceKey(int appWidgetId) {
		// The key carries no widget id, so getPreference can pass 0 and still find this dialog for
		// any widget.
		return "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmLedColorPreferenceModel";
	}

	@Override
	public String getSummaryString(int appWidgetId, Context context) {
		return null;
	}

	@Override
	public boolean onOk(int appWidgetId, Context context) {
		// Writes the colour the dialog currently holds, which onCreate seeded from the model, so
		// an unchanged dialog saves the same value again.
		RainBeginningAlarmLedColorPreferenceModel.save(getPreference().getColor(), appWidgetId,
				context);
		return true;
	}

	private AlarmLedColorConfigDialogPreference getPreference() {
		return findPreference(getPreferenceKey(0),
				AlarmLedColorConfigDialogPreference.class);
	}

	@Override
	public boolean onPreferenceChange(int appWidgetId, Preference preference,
			Object newValue, Context context) {
		// do nothing
		return true;
	}

}
