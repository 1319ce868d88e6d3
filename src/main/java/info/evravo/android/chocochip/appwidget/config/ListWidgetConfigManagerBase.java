/*
 * Base for managers whose preference is a ListPreference holding a String; on every change it
 * shows the chosen entry's label as the summary and accepts the change.
 */
package info.evravo.android.chocochip.appwidget.config;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.chocochip.util.ReflectionUtil;

public abstract class ListWidgetConfigManagerBase extends WidgetConfigManagerBase<String> {

	public ListWidgetConfigManagerBase(PreferenceActivity parent) {
		super(parent);
	}

	@Override
	public boolean onPreferenceChange(int appWidgetId, Preference preference, Object rawNewValue, Context context) {
		setSummary(ReflectionUtil.cast(preference, ListPreference.class, context),
				ReflectionUtil.cast(rawNewValue, String.class, context));
		return true;
	}

	/**
	 * Finds the position of newValue among the entry values and shows the entry label at that
	 * position. For example, values {"a","b"} with "b" stop at i = 1. newValue is expected to be
	 * one of the entry values.
	 */
	protected void setSummary(ListPreference preference, String newValue) {
		CharSequence[] array = preference.getEntryValues();
		int i = 0;
		for (CharSequence seq : array) {
			if (newValue.contentEquals(seq)) {
				break;
			} else {
				i++;
			}
		}
		preference.setSummary(preference.getEntries()[i]);
	}
}
