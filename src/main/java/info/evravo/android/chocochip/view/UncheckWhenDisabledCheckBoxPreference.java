/*
 * Unchecks the preference whenever it is disabled and restores the earlier checked state when it
 * is enabled again.
 */
package info.evravo.android.chocochip.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class UncheckWhenDisabledCheckBoxPreference extends CheckBoxPreference {
	private Boolean checkedSave = null;

	public UncheckWhenDisabledCheckBoxPreference(Context context) {
		super(context);
	}

	public UncheckWhenDisabledCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setEnabled(boolean enabled) {
		if(enabled) {
			if(this.checkedSave != null) {
				setChecked(this.checkedSave.booleanValue());
			}
		} else {
			// Example: a checked preference that is disabled saves true and unchecks; enabling it
			// calls setChecked(true). Enabling before any disable leaves the check unchanged.
			this.checkedSave = Boolean.valueOf(isChecked());
			setChecked(false);
		}
		super.setEnabled(enabled);
	}
}
