/*
 * Manages the list preference that picks the rain-beginning alarm condition, which is stored as an
 * int but handed to the list as its decimal string. onCreate enables the list only when the
 * rain-beginning alarm is on and sleep mode is off, and onDeleted removes the stored condition.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmConditionPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;

public class RainBeginningAlarmConditionConfigManager extends
		AlarmConditionConfigManagerBase {
	public RainBeginningAlarmConditionConfigManager(PreferenceActivity activity) {
		super(activity);
	}

	@Override
	public void onCreate(int appWidgetId, Context context) {
		super.onCreate(appWidgetId, context);
		findListPreference(getPreferenceKey(appWidgetId)).setEnabled(
				new RainBeginningAlarmPreferenceModel().load(appWidgetId,
						context)
						&& !new SleepModePreferenceModel().load(appWidgetId,
								context));
	}

	@Override
	public void onDeleted(int appWidgetId, Context context) {
		super.onDeleted(appWidgetId, context);
		RainBeginningAlarmConditionPreferenceModel.remove(appWidgetId, context);
	}

	@Override
	public String getPreferenceKey(int appWidgetId) {
		// Unlike the dialog-based managers, this key ends with the widget id, so widget 7 uses a
		// key ending in PreferenceModel7; RainBeginningAlarmConfigManager builds the same string
		// to find this list.
		return "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmConditionPreferenceModel"
				+ appWidgetId;
	}

	@Override
	public String loadCurrentValue(int appWidgetId, Context context) {
		return Integer.toString(RainBeginningAlarmConditionPreferenceModel
				.load(appWidgetId, context));
	}

	@Override
	public void saveValue(String value, int appWidgetId, Context context) {
		// Integer.parseInt throws NumberFormatException for a value that is not a decimal integer,
		// so the list's entry values must be numeric strings.
		RainBeginningAlarmConditionPreferenceModel.save(
				Integer.parseInt(value), appWidgetId, context);
	}

}
