/*
 * Provides the shared logic for per-widget checkbox options, leaving subclasses only to name a
 * BooleanPreferenceModel class. Key, load, save and remove all go through a model obtained from
 * that class, with parentActivity passed to ReflectionUtil. Summary is always null, and every
 * change is accepted.
 */
package info.evravo.android.amedes.daemon.widget.config;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.BooleanPreferenceModel;
import info.evravo.android.chocochip.appwidget.config.CheckBoxWidgetConfigManagerBase;
import info.evravo.android.chocochip.util.ReflectionUtil;

public abstract class WidgetBooleanConfigManagerBase extends CheckBoxWidgetConfigManagerBase {


	public WidgetBooleanConfigManagerBase(PreferenceActivity parentActivity) {
		super(parentActivity);
	}


	@Override
	public String getPreferenceKey(int appWidgetId) {
		// Appends the widget id to the model's key, so key "K" with id 12 gives "K12" and each
		// widget keeps its own value.
		return getPreferenceModel().getKey() + appWidgetId;
	}

	@Override
	public Boolean loadCurrentValue(int appWidgetId, Context context) {
		return getPreferenceModel().load(appWidgetId, context);
	}

	@Override
	public void saveValue(Boolean newBoolValue, int appWidgetId, Context context) {
		getPreferenceModel().save(newBoolValue, appWidgetId, context);
	}


	@Override
	public void onDeleted(int appWidgetId, Context context) {
		super.onDeleted(appWidgetId, context);
		// Runs the base cleanup first, then removes this widget's stored boolean.
		getPreferenceModel().remove(appWidgetId, context);
	}

	/**
	 * Asks ReflectionUtil for a model each time it is called; no model is kept in a field.
	 */
	private BooleanPreferenceModel getPreferenceModel() {
		return ReflectionUtil.newInstance(getPreferenceModelClass(),
				parentActivity);
	}

	protected abstract Class<? extends BooleanPreferenceModel> getPreferenceModelClass();


	@Override
	public String getSummaryString(int appWidgetId, Context context) {
		return null;
	}


	@Override
	public boolean onPreferenceChange(int appWidgetId, Preference preference,
			Object newValue, Context context) {
		// Returning true accepts every new value.
		return true;
	}

}
