/*
 * Provides a preference that shows the chosen alarm sound's title as its summary. Instead of
 * opening a dialog, it launches an external ringtone picker. The preference key decides which
 * request code the picker is opened with, and the current URI is passed along as the starting
 * choice.
 */
package info.evravo.android.amedes.daemon.common.view.pref;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.base.constants.AmedesConstants;
import info.evravo.android.chocochip.util.ringtonepicker.RingtonePickerUtil;

public class AlarmSoundConfigDialogPreference extends DialogPreference {

    /**
     * A null URI means a silent alarm.
     */
    private Uri uri;

    public AlarmSoundConfigDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;

        // A null URI shows the silent summary. If a non-null URI gives no ringtone, the previous
        // summary is left as it is.
        if (uri == null) {
            setSummary(R.string.widget_config_alarm_silent);
        } else {
            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), uri);
            if (ringtone != null) {
                setSummary(ringtone.getTitle(getContext()));
            }
        }
    }

    @Override
    protected void showDialog(Bundle state) {
        // Only these three keys open a picker, and each has its own request code. Any other key
        // makes tapping the preference do nothing. The context must be an Activity for the cast to
        // work.
        if (getKey().equals("info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmSoundPreferenceModel")) {
            RingtonePickerUtil.openRingtonePicker((Activity)getContext(), AmedesConstants.REQUEST_CODE_RAIN_BEGINNING_ALARM_SOUND_PICK, getUri());
        } else if (getKey().equals("info.evravo.android.amedes.widget.model.pref.ForecastAlarmSoundPreferenceModel")) {
            RingtonePickerUtil.openRingtonePicker((Activity)getContext(), AmedesConstants.REQUEST_CODE_FORECAST_ALARM_SOUND_PICK, getUri());
        } else if (getKey().equals("info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmSoundPreferenceModel")) {
            RingtonePickerUtil.openRingtonePicker((Activity)getContext(), AmedesConstants.REQUEST_CODE_WEATHER_WARNING_ALARM_SOUND_PICK, getUri());
        }
    }
}
