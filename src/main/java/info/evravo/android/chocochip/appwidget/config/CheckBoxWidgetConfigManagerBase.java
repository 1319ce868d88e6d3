/*
 * Base for managers whose value is a Boolean, which the activity applies as a CheckBoxPreference's
 * checked state.
 */
package info.evravo.android.chocochip.appwidget.config;

import android.preference.PreferenceActivity;

public abstract class CheckBoxWidgetConfigManagerBase extends WidgetConfigManagerBase<Boolean> {

	public CheckBoxWidgetConfigManagerBase(PreferenceActivity parent) {
		super(parent);
	}
}
