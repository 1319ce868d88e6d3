/*
 * Binds the shared checkbox config logic to WidgetTemperaturePreferenceModel, so the temperature
 * option is loaded, saved and removed per widget id.
 */
package info.evravo.android.amedes.daemon.widget.config;

import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.BooleanPreferenceModel;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetTemperaturePreferenceModel;

public class WidgetTemperatureConfigManager extends
		WidgetBooleanConfigManagerBase {

	public WidgetTemperatureConfigManager(PreferenceActivity parentActivity) {
		super(parentActivity);
	}

	@Override
	protected Class<? extends BooleanPreferenceModel> getPreferenceModelClass() {
		return WidgetTemperaturePreferenceModel.class;
	}

}
