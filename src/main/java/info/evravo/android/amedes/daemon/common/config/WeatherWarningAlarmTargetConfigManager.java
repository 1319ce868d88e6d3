/*
 * Manages which weather warning kinds trigger a widget's alarm, held as a list of
 * WeatherWarningAlarmTargetPreferenceModel.WeatherWarning values. onCreate sets the dialog item's
 * enabled state from the saved warning and sleep flags, then loads the stored selection into it.
 * onOk saves the selection the dialog holds, and onDeleted removes it with the widget.
 * onPreferenceChange stores nothing and returns false, so the list is written only through onOk or
 * saveValue.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmTargetPreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.WeatherWarningAlarmTargetDialogPreference;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigManagerBase;

import java.util.List;

/**
 * alarm target condition of weather warnings.
 */
public class WeatherWarningAlarmTargetConfigManager
        extends WidgetConfigManagerBase
                <List<WeatherWarningAlarmTargetPreferenceModel.WeatherWarning>> {
    /**
     * receives the host to acquire information from an activity.
     * @param activity activity
     */
    public WeatherWarningAlarmTargetConfigManager(
            final PreferenceActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(int appWidgetId, Context context) {
        super.onCreate(appWidgetId, context);
        // The enabled state is set before the selection is loaded. Both read only stored values,
        // so neither step depends on the other.
        updateEnable(appWidgetId, context);
        getPreference().setSelectedWarnings(
            WeatherWarningAlarmTargetPreferenceModel.load(
                appWidgetId,
                context
            )
        );
    }

    @Override
    public void onDeleted(int appWidgetId, Context context) {
        super.onDeleted(appWidgetId, context);
        // Removes this widget's stored selection after the base cleanup.
        WeatherWarningAlarmTargetPreferenceModel
                .remove(appWidgetId, context);
    }

    @Override
    public String getSummaryString(int appWidgetId, Context context) {
        // does not use summaries for this preference
        return null;
    }

    @Override
    public boolean onOk(int appWidgetId, Context context) {
        // Saves the dialog's current selection, not the stored list.
        WeatherWarningAlarmTargetPreferenceModel.save(
                getPreference().getSelectedWarnings(),
                appWidgetId,
                context
        );
        return true;
    }

    /**
     * update whether this manager is enabled/disabled
     * @param appWidgetId appWidget ID
     * @param context context
     */
    private void updateEnable(int appWidgetId, Context context) {
        // Example: warning on and sleep off enables the item, while warning on with sleep on
        // disables it, as does warning off.
        getPreference().setEnabled(
                // only enable this when weather warnings are enabled
                new WeatherWarningAlarmPreferenceModel().load(appWidgetId, context)
                // and not the sleep mode.
             && !new SleepModePreferenceModel().load(appWidgetId, context)
        );
    }
    
    @Override
    public boolean onPreferenceChange(int appWidgetId, Preference p,
            Object newValue, Context context) {
        return false;
    }

    @Override
    public List<WeatherWarningAlarmTargetPreferenceModel.WeatherWarning> loadCurrentValue(
            int appWidgetId,
            Context context) {
        // Returns the stored list as the model gives it. The dialog's unsaved selection is not
        // consulted.
        return WeatherWarningAlarmTargetPreferenceModel.load(
                appWidgetId,
                context
        );
    }

    @Override
    public void saveValue(
            List<WeatherWarningAlarmTargetPreferenceModel.WeatherWarning> value,
            int appWidgetId,
            Context context) {
        WeatherWarningAlarmTargetPreferenceModel.save(
                value,
                appWidgetId,
                context
        );
    }

    /**
     * returns the managed preference view.
     * @return Preference instance
     */
    private WeatherWarningAlarmTargetDialogPreference getPreference() {
        return findPreference(
                "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmTargetPreferenceModel",
                WeatherWarningAlarmTargetDialogPreference.class
        );
    }

    @Override
    public String getPreferenceKey(int appWidgetId) {
        // A fixed key with no widget ID, the same one getPreference looks up.
        return "info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmTargetPreferenceModel";
    }
}
