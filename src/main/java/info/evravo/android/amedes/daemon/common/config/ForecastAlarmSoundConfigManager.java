/*
 * Drives the forecast alarm's sound setting on a widget configuration screen, holding the chosen
 * ringtone as a Uri. onCreate first enables the dialog only while the forecast alarm is on and
 * sleep mode is off, then loads the stored Uri into it. onOk writes the dialog's current Uri back,
 * and onDeleted removes the stored value. The summary turns the stored Uri into a ringtone title,
 * and a null Uri is shown as silent.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.daemon.common.model.pref.ForecastAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.ForecastAlarmSoundPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmSoundConfigDialogPreference;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigManagerBase;

public class ForecastAlarmSoundConfigManager extends
		WidgetConfigManagerBase<Uri> {

	public ForecastAlarmSoundConfigManager(PreferenceActivity activity) {
		super(activity);
	}

	@Override
	public void onCreate(int appWidgetId, Context context) {
		super.onCreate(appWidgetId, context);
		updateEnable(appWidgetId, context);
		getPreference().setUri(
				ForecastAlarmSoundPreferenceModel.load(appWidgetId, context));
	}

	@Override
	public void onDeleted(int appWidgetId, Context context) {
		super.onDeleted(appWidgetId, context);
		ForecastAlarmSoundPreferenceModel.remove(appWidgetId, context);
	}

	/**
	 * Reads the forecast alarm switch, not a rain alarm switch, so this sound is usable only while
	 * forecast alarms are on; for example, forecast on with sleep mode on gives true && false,
	 * which disables the dialog.
	 */
	private void updateEnable(int appWidgetId, Context context) {
		boolean enable = new ForecastAlarmPreferenceModel().load(appWidgetId,
				context);
		boolean sleepModeOn = new SleepModePreferenceModel().load(appWidgetId,
				context);
		getPreference().setEnabled(enable && !sleepModeOn);
	}

	@Override
	public Uri loadCurrentValue(int appWidgetId, Context context) {
		return ForecastAlarmSoundPreferenceModel
				.load(appWidgetId, context);
	}

	@Override
	public void saveValue(Uri model, int appWidgetId, Context context) {
		ForecastAlarmSoundPreferenceModel
				.save(model, appWidgetId, context);
	}

	@Override
	public String getPreferenceKey(int appWidgetId) {
		// The key carries no widget id, so getPreference can pass 0 and still find this preference
		// for any widget.
		return "info.evravo.android.amedes.widget.model.pref.ForecastAlarmSoundPreferenceModel";
	}

	@Override
	public String getSummaryString(int appWidgetId, Context context) {
		Uri uri = ForecastAlarmSoundPreferenceModel
				.load(appWidgetId, context);
		// A null Uri means no sound was chosen and shows the silent label; a Uri that
		// RingtoneManager cannot turn into a Ringtone gives a null summary.
		if (uri == null) {
			return context.getString(R.string.widget_config_alarm_silent);
		} else {
			final Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
			return ringtone != null ? ringtone.getTitle(context) : null;
		}
	}

	@Override
	public boolean onOk(int appWidgetId, Context context) {
		// Whatever Uri the dialog holds is saved, including null for silent.
		ForecastAlarmSoundPreferenceModel.save(getPreference().getUri(),
				appWidgetId, context);
		return true;
	}

	private AlarmSoundConfigDialogPreference getPreference() {
		return findPreference(getPreferenceKey(0),
				AlarmSoundConfigDialogPreference.class);
	}

	/**
	 * Returns true without acting, because the dialog's value is stored by onOk.
	 */
	@Override
	public boolean onPreferenceChange(int appWidgetId, Preference preference,
			Object newValue, Context context) {
		// do nothing
		return true;
	}

}
