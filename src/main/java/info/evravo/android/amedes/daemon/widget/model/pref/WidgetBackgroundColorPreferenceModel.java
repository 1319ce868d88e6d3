/*
 * Keeps each widget's background color as an integer under KEY plus the widget id, through static
 * save, load and remove helpers.
 */
package info.evravo.android.amedes.daemon.widget.model.pref;

import android.content.Context;

import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public class WidgetBackgroundColorPreferenceModel extends PreferenceModelBase {
	
	public static final String KEY = "info.evravo.android.amedes.widget.model.pref.WidgetBackgroundPreferenceModel";
	
	/**
	 * ARGB black with alpha 0x66 (102 of 255), about 40% opaque; load returns this when the widget
	 * has no stored color.
	 */
	private static final int DEFAULT_COLOR = 0x66000000;
	
	public static void save(int color, int widgetId, Context context) {
		saveInteger(KEY + widgetId, color, context);
	}
	
	public static int load(int widgetId, Context context) {
		return loadInteger(KEY + widgetId, DEFAULT_COLOR, context);
	}
	
	public static void remove(int widgetId, Context context) {
		remove(KEY + widgetId, context);
	}

}
