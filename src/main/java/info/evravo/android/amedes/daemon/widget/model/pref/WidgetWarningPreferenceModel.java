/*
 * Per-widget on/off setting for warnings, default on, supplying BooleanPreferenceModel its key and
 * default and a per-widget remove.
 */
package info.evravo.android.amedes.daemon.widget.model.pref;

import android.content.Context;

import info.evravo.android.amedes.daemon.common.model.pref.BooleanPreferenceModel;

public class WidgetWarningPreferenceModel extends BooleanPreferenceModel {
	
	/**
	 * Stored values are looked up by this exact string; changing it makes existing settings
	 * unreachable.
	 */
	public static final String KEY = "info.evravo.android.amedes.widget.model.pref.WidgetWarningPrefenceModel";

	@Override
	protected boolean getDefaultValue() {
		return true;
	}

	@Override
	public String getKey() {
		return KEY;
	}
	
	@Override
	public void remove(int widgetId, Context context) {
		// Targets the entry named KEY plus the decimal widget id, such as KEY + "5" for widget 5.
		this.remove(this.getKey() + widgetId, context);
	}

}
