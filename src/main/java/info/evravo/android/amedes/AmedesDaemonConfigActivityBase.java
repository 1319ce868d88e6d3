/*
 * Base settings screen built on WidgetConfigActivityBase. It keeps the settings list's scrollbar
 * shown and, when the user confirms, clears the widget's remembered rain, forecast and warning
 * state. Sounds chosen in the system ringtone picker are written back into the matching
 * alarm-sound preference entry.
 */
package info.evravo.android.amedes;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import info.evravo.android.amedes.base.constants.AmedesConstants;
import info.evravo.android.amedes.daemon.common.model.pref.PreviousForecastPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.PreviousRainingPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.PreviousWeatherWarningAlarmTargetPreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmSoundConfigDialogPreference;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigActivityBase;

public abstract class AmedesDaemonConfigActivityBase extends WidgetConfigActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView listView = getListView();
        // The scrollbar stays drawn instead of fading out, so the list position is always shown.
        listView.setScrollbarFadingEnabled(false);
    }

    @Override
    protected boolean onOk() {
        // The base result is returned unchanged; the resets below run whether it is true or false.
        boolean result = super.onOk();

        PreviousRainingPreferenceModel previousRainingPreferenceModel = new PreviousRainingPreferenceModel();
        PreviousForecastPreferenceModel previousForecastPreferenceModel = new PreviousForecastPreferenceModel();

        // Clears this widget's saved previous rain, forecast and warning-target state, so it
        // starts over under the new settings.
        previousRainingPreferenceModel.save(false, appWidgetId, this);
        previousForecastPreferenceModel.save(false, appWidgetId, this);

        PreviousWeatherWarningAlarmTargetPreferenceModel.remove(appWidgetId, this);

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three sound-pick request codes map to the rain-beginning, forecast and warning alarm
        // sound preferences. The keys must match the preference keys. Other codes and non-OK
        // results are ignored.
        if (resultCode == RESULT_OK) {
            // The picked URI goes to the chosen entry as received; only the request code decides
            // which entry that is.
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            AlarmSoundConfigDialogPreference entry = null;

            if (requestCode == AmedesConstants.REQUEST_CODE_RAIN_BEGINNING_ALARM_SOUND_PICK) {
                entry = (AlarmSoundConfigDialogPreference)findPreference("info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmSoundPreferenceModel");
            } else if (requestCode == AmedesConstants.REQUEST_CODE_FORECAST_ALARM_SOUND_PICK) {
                entry = (AlarmSoundConfigDialogPreference)findPreference("info.evravo.android.amedes.widget.model.pref.ForecastAlarmSoundPreferenceModel");
            } else if (requestCode == AmedesConstants.REQUEST_CODE_WEATHER_WARNING_ALARM_SOUND_PICK) {
                entry = (AlarmSoundConfigDialogPreference)findPreference("info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmSoundPreferenceModel");
            }

            if (entry != null) {
                entry.setUri(uri);
            }
        }
    }
}
