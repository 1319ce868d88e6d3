/*
 * Per-widget on/off setting, default on, that gives BooleanPreferenceModel its key and default and
 * removes one widget's entry.
 */
package info.evravo.android.amedes.daemon.widget.model.pref;

import android.content.Context;

import info.evravo.android.amedes.daemon.common.model.pref.BooleanPreferenceModel;

public class WidgetAddressPreferenceModel extends BooleanPreferenceModel {
	
	/**
	 * Saved entries are looked up by this exact string, so editing it makes existing settings
	 * unreachable.
	 */
	public static final String KEY = "info.evravo.android.amedes.widget.model.pref.WidgetAddressPrefenceModel";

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
		// The entry key is KEY followed by the decimal widget id; widget 7 uses KEY + "7".
		this.remove(this.getKey() + widgetId, context);
	}

}
