/*
 * Per-widget setting for the forecast alarm's trigger condition. The value is stored as an int
 * through ForecastAlarmConditionPreferenceModel and converted to and from the string form the list
 * preference uses. When the screen is created, the list is enabled only if the forecast alarm is
 * on and sleep mode is off.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.ForecastAlarmConditionPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.ForecastAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;

/** 天気予報アラーム条件設定画面 */
public class ForecastAlarmConditionConfigManager extends AlarmConditionConfigManagerBase {

    public ForecastAlarmConditionConfigManager(PreferenceActivity configActivity) {
    	super(configActivity);
	}

    @Override
    public void onCreate(int widgetId, Context context) {
        super.onCreate(widgetId, context);
        Preference pref = findListPreference(getPreferenceKey(widgetId));
        // Both models are read from storage on each onCreate; after that,
        // ForecastAlarmConfigManager enables or disables this list when the forecast alarm
        // checkbox changes.
        pref.setEnabled(new ForecastAlarmPreferenceModel().load(widgetId, context)
        		&& !new SleepModePreferenceModel().load(widgetId, context));
    }

    @Override
	public void onDeleted(int widgetId, Context context) {
		super.onDeleted(widgetId, context);
		ForecastAlarmConditionPreferenceModel.remove(widgetId, context);
	}

	@Override
	public String getPreferenceKey(int widgetId) {
		// The widget id is appended so each widget has its own key, and ForecastAlarmConfigManager
		// builds the same string to find this list.
		return "info.evravo.android.amedes.widget.model.pref.ForecastAlarmConditionPreferenceModel" + widgetId;
	}

	@Override
	public String loadCurrentValue(int widgetId, Context context) {
		return Integer.toString(ForecastAlarmConditionPreferenceModel.load(widgetId, context));
	}

	@Override
	public void saveValue(String newValue, int widgetId, Context context) {
		// newValue must be decimal text such as one of the entry values set in onCreate, otherwise
		// parseInt throws NumberFormatException.
		ForecastAlarmConditionPreferenceModel.save(
				Integer.parseInt((String)newValue), widgetId, context);
	}

}
