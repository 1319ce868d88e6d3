/*
 * Manages the dialog that sets how long the rain-beginning alarm lasts, stored per widget as an
 * Integer. onCreate loads the stored duration into the dialog and enables it only while the
 * rain-beginning alarm is on and sleep mode is off. onOk saves the dialog's duration, and
 * onDeleted removes the stored one. Edits in the dialog are stored only through onOk, not through
 * onPreferenceChange.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmDurationPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmDurationConfigDialogPreference;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigManagerBase;

public class RainBeginningAlarmDurationConfigManager extends WidgetConfigManagerBase<Integer> {

	public RainBeginningAlarmDurationConfigManager(PreferenceActivity activity) {
		super(activity);
	}

	@Override
	public void onCreate(int appWidgetId, Context context) {
		super.onCreate(appWidgetId, context);
		// The duration is set before the enabled state is decided, so a disabled dialog still
		// holds the stored value, and onOk then writes that same value back.
		findAlarmDurationPreference().setDuration(RainBeginningAlarmDurationPreferenceModel.load(appWidgetId, context));
		// Example: alarm on with sleep mode on gives true && false, which disables the dialog.
		findAlarmDurationPreference().setEnabled(new RainBeginningAlarmPreferenceModel().load(appWidgetId, context) && !new SleepModePreferenceModel().load(appWidgetId, context));
	}

	@Override
	public void onDeleted(int appWidgetId, Context context) {
		super.onDeleted(appWidgetId, context);
		RainBeginningAlarmDurationPreferenceModel.remove(appWidgetId, context);
	}

	@Override
	public boolean onOk(int appWidgetId, Context context) {
		RainBeginningAlarmDurationPreferenceModel.save(findAlarmDurationPreference().getDuration(), appWidgetId, context);
		return true;
	}
	
	@Override
	public Integer loadCurrentValue(int appWidgetId, Context context) {
		return RainBeginningAlarmDurationPreferenceModel.load(appWidgetId, context);
	}

	@Override
	public void saveValue(Integer duration, int appWidgetId, Context context) {
		RainBeginningAlarmDurationPreferenceModel.save(duration, appWidgetId, context);
	}

	private AlarmDurationConfigDialogPreference findAlarmDurationPreference() {
		// getPreferenceKey ignores its argument, so 0 finds this dialog for any widget.
		return findPreference(getPreferenceKey(0), AlarmDurationConfigDialogPreference.class);
	}
	@Override
	public boolean onPreferenceChange(int appWidgetId, Preference preference,
			Object newValue, Context context) {
		// do nothing
		return true;
	}

	@Override
	public String getPreferenceKey(int appWidgetId) {
		return "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmDurationPreferenceModel";
	}

	@Override
	public String getSummaryString(int appWidgetId, Context context) {
		// No summary text is supplied for this preference.
		return null;
	}

}
