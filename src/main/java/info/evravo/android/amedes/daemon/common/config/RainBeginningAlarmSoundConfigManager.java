/*
 * Drives the rain-beginning alarm's sound setting on a widget configuration screen, holding the
 * chosen ringtone as a Uri. onCreate enables the dialog only while the rain-beginning alarm is on
 * and sleep mode is off, then loads the stored Uri into it. onOk saves the dialog's Uri, and
 * onDeleted removes the stored one. The summary shows the ringtone's title, or the silent label
 * when no Uri is stored.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmSoundPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmSoundConfigDialogPreference;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigManagerBase;

public class RainBeginningAlarmSoundConfigManager extends
		WidgetConfigManagerBase<Uri> {

	public RainBeginningAlarmSoundConfigManager(PreferenceActivity activity) {
		super(activity);
	}

	@Override
	public void onCreate(int appWidgetId, Context context) {
		super.onCreate(appWidgetId, context);
		updateEnable(appWidgetId, context);
		getPreference().setUri(
				RainBeginningAlarmSoundPreferenceModel.load(appWidgetId, context));
	}

	@Override
	public void onDeleted(int appWidgetId, Context context) {
		super.onDeleted(appWidgetId, context);
		RainBeginningAlarmSoundPreferenceModel.remove(appWidgetId, context);
	}

	/**
	 * Follows the rain-beginning alarm switch and sleep mode, the same rule used for the LED
	 * colour, duration and condition settings; for example, alarm on with sleep mode on gives true
	 * && false, which disables the dialog.
	 */
	private void updateEnable(int appWidgetId, Context context) {
		boolean enable = new RainBeginningAlarmPreferenceModel().load(appWidgetId,
				context);
		boolean sleepModeOn = new SleepModePreferenceModel().load(appWidgetId,
				context);
		getPreference().setEnabled(enable && !sleepModeOn);
	}

	@Override
	public Uri loadCurrentValue(int appWidgetId, Context context) {
		return RainBeginningAlarmSoundPreferenceModel
				.load(appWidgetId, context);
	}

	@Override
	public void saveValue(Uri model, int appWidgetId, Context context) {
		RainBeginningAlarmSoundPreferenceModel
				.save(model, appWidgetId, context);
	}

	@Override
	public String getPreferenceKey(int appWidgetId) {
		// The key carries no widget id, so getPreference can pass 0 and still find this preference
		// for any widget.
		return "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmSoundPreferenceModel";
	}

	@Override
	public String getSummaryString(int appWidgetId, Context context) {
		Uri uri = RainBeginningAlarmSoundPreferenceModel
				.load(appWidgetId, context);
		// A null Uri means silent and gets the string resource; a Uri that RingtoneManager cannot
		// turn into a Ringtone gives a null summary.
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
		RainBeginningAlarmSoundPreferenceModel.save(getPreference().getUri(),
				appWidgetId, context);
		return true;
	}

	private AlarmSoundConfigDialogPreference getPreference() {
		return findPreference(getPreferenceKey(0),
				AlarmSoundConfigDialogPreference.class);
	}

	/**
	 * Returns true without acting, because the sound is stored by onOk.
	 */
	@Override
	public boolean onPreferenceChange(int appWidgetId, Preference preference,
			Object newValue, Context context) {
		// do nothing
		return true;
	}

}
