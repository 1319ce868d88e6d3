/*
 * Contract for one widget setting, addressed by widget id: the configuration activity calls
 * onCreate after setup, routes edits through onPreferenceChange, then calls onOk or onCancel, and
 * calls onDeleted when widgets are removed.
 */
package info.evravo.android.chocochip.appwidget.config;

import android.content.Context;
import android.preference.Preference;

public interface IWidgetConfigManager<T> {
	public void onCreate(int appWidgetId, Context context);

	public void onDeleted(int appWidgetId, Context context);

	public boolean onOk(int appWidgetId, Context context);

	public void onCancel(int appWidgetId, Context context);

	public boolean onPreferenceChange(int appWidgetId, Preference preference, Object rawNewValue, Context context);

	public void saveValue(T newValue, int appWidgetId, Context context);

	/**
	 * The returned key replaces the preference's XML key, so it may differ for each widget id.
	 */
	public String getPreferenceKey(int appWidgetId);

	public String getSummaryString(int appWidgetId, Context context);

	public T loadCurrentValue(int appWidgetId, Context context);
}
