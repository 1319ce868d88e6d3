/*
 * Default lifecycle for managers that keeps the activity which created them, so subclasses can
 * look up preferences by key. The hooks do nothing and onOk accepts, so a subclass overrides only
 * the steps it needs.
 */
package info.evravo.android.chocochip.appwidget.config;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.chocochip.util.ReflectionUtil;

public abstract class WidgetConfigManagerBase<T> implements IWidgetConfigManager<T> {
	protected PreferenceActivity parentActivity;

	/**
	 * The activity creates managers reflectively with a single PreferenceActivity argument, so
	 * subclasses need a constructor of that shape.
	 */
	public WidgetConfigManagerBase(PreferenceActivity parent) {
		this.parentActivity = parent;
	}

	@Override
	public void onCreate(int appWidgetId, Context context) {
	}

	@Override
	public void onDeleted(int appWidgetId, Context context) {
	}

	@Override
	public boolean onOk(int appWidgetId, Context context) {
		return true;
	}

	@Override
	public void onCancel(int appWidgetId, Context context) {
	}

	/**
	 * Looks up the preference by key in the parent activity and casts it to cls through
	 * ReflectionUtil. Lookups work only after the activity has assigned each manager's key, which
	 * happens before managers' onCreate runs.
	 */
	protected <S extends Preference> S findPreference(String key, Class<S> cls) {
		return ReflectionUtil.cast(parentActivity.findPreference(key), cls, parentActivity);
	}

	protected final ListPreference findListPreference(String key) {
		return findPreference(key, ListPreference.class);
	}

	protected final CheckBoxPreference findCheckBoxPreference(String key) {
		return findPreference(key, CheckBoxPreference.class);
	}

}
