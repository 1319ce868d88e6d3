/*
 * Base for managers that handle their own state: subclasses must supply onCreate, onOk and the
 * key. Change events are refused, saveValue does nothing, and no summary or loaded value is
 * provided.
 */
package info.evravo.android.chocochip.appwidget.config;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public abstract class SelfManagedWidgetConfigManager extends WidgetConfigManagerBase<Object> {

	public SelfManagedWidgetConfigManager(PreferenceActivity parent) {
		super(parent);
	}

	@Override
	abstract public void onCreate(int appWidgetId, Context context);

	@Override
	public boolean onPreferenceChange(int appWidgetId, Preference preference, Object newValue, Context context) {
		// Returning false rejects the change, so the preference does not store the new value.
		return false;
	}

	@Override
	abstract public boolean onOk(int appWidgetId, Context context);

	@Override
	public void saveValue(Object newValue, int appWidgetId, Context context) {
	}

	@Override
	abstract public String getPreferenceKey(int appWidgetId);

	@Override
	public String getSummaryString(int appWidgetId, Context context) {
		// A null summary leaves the preference's own summary in place.
		return null;
	}

	@Override
	public Object loadCurrentValue(int appWidgetId, Context context) {
		return null;
	}
}
