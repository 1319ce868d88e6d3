/*
 * Manages a widget's background colour on its config screen, holding the colour as an int in
 * WidgetBackgroundColorPreferenceModel and exposing it to the generic manager as a String. On
 * create, the dialog preference is enabled or disabled from the skin's images and filled with the
 * stored colour. onOk writes the dialog's colour straight to the model, while loadCurrentValue and
 * saveValue convert between the int and its decimal string. onDeleted clears the stored colour for
 * that widget id.
 */
package info.evravo.android.amedes.daemon.widget.config;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.common.model.logic.SkinManager;
import info.evravo.android.amedes.daemon.widget.base.AmedesWidgetMode;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetBackgroundColorPreferenceModel;
import info.evravo.android.amedes.daemon.widget.view.pref.WidgetBackgroundConfigDialogPreference;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigManagerBase;

public class WidgetBackGroundConfigManager extends WidgetConfigManagerBase<String> {

	public WidgetBackGroundConfigManager(PreferenceActivity parentActivity) {
		super(parentActivity);
	}

	@Override
	public void onCreate(int appWidgetId, Context context) {

		super.onCreate(appWidgetId, context);

		// The colour picker is enabled when at least one of the LARGE or SMALL skin background
		// images is null; it is disabled only when both exist.
		SkinManager skin = new SkinManager(context, true);
		findPreference().setEnabled(
				skin.getWidgetBackgroundImage(AmedesWidgetMode.LARGE) == null
						|| skin.getWidgetBackgroundImage(AmedesWidgetMode.SMALL) == null);

		// Shows the saved colour for this widget id in the dialog before the user edits it.
		findPreference().setColor(
				WidgetBackgroundColorPreferenceModel.load(appWidgetId, context));

	}

	@Override
	public void onDeleted(int appWidgetId, Context context) {
		super.onDeleted(appWidgetId, context);
		WidgetBackgroundColorPreferenceModel.remove(appWidgetId, context);
	}

	@Override
	public boolean onOk(int appWidgetId, Context context) {
		// Saves from the dialog rather than through saveValue, and always returns true.
		WidgetBackgroundColorPreferenceModel.save(
				findPreference().getColor(), appWidgetId, context);
		return true;
	}

	@Override
	public String loadCurrentValue(int appWidgetId, Context context) {
		// Colour ints become decimal strings, for example 255 becomes "255".
		return Integer.toString(WidgetBackgroundColorPreferenceModel.load(
				appWidgetId, context));
	}

	@Override
	public void saveValue(String newBoolValue, int appWidgetId, Context context) {
		// Integer.parseInt throws NumberFormatException if the string is not a decimal integer.
		WidgetBackgroundColorPreferenceModel.save(
				Integer.parseInt(newBoolValue), appWidgetId, context);
	}


	private WidgetBackgroundConfigDialogPreference findPreference() {
		// Looks up the dialog by a fixed key with no widget id appended, the same string
		// getPreferenceKey returns.
		return findPreference("info.evravo.android.amedes.widget.model.pref.WidgetBackgroundPreferenceModel",
				WidgetBackgroundConfigDialogPreference.class);
	}

	@Override
	public String getPreferenceKey(int appWidgetId) {
		return "info.evravo.android.amedes.widget.model.pref.WidgetBackgroundPreferenceModel";
	}

	@Override
	public String getSummaryString(int appWidgetId, Context context) {
		// No summary text is shown for this preference.
		return null;
	}

	@Override
	public boolean onPreferenceChange(int appWidgetId, Preference preference,
			Object newValue, Context context) {
		return true;
	}

}
