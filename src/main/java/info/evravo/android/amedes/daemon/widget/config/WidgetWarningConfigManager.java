/*
 * Binds the shared checkbox config logic to WidgetWarningPreferenceModel, so the warning option is
 * loaded, saved and removed per widget id.
 */
package info.evravo.android.amedes.daemon.widget.config;

import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.BooleanPreferenceModel;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetWarningPreferenceModel;

public class WidgetWarningConfigManager extends WidgetBooleanConfigManagerBase {

	public WidgetWarningConfigManager(PreferenceActivity parentActivity) {
		super(parentActivity);
	}

	@Override
	protected Class<? extends BooleanPreferenceModel> getPreferenceModelClass() {
		return WidgetWarningPreferenceModel.class;
	}

}
