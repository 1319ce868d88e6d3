/*
 * Multi-select dialog preference choosing which weather warnings raise an alarm. currentSelected
 * holds the committed choice and newlySelected a working copy that list clicks edit. OK copies the
 * working list into the committed one and Cancel reverts it. Rows are colored by severity, and
 * their check marks come from the working list. setSelectedWarnings must run before showDialog,
 * which copies currentSelected.
 */
package info.evravo.android.amedes.daemon.common.view.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmTargetPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmTargetPreferenceModel.WeatherWarning;

import java.util.ArrayList;
import java.util.List;

public class WeatherWarningAlarmTargetDialogPreference extends DialogPreference {

	/**
	 * Kept so the adapter's getView can set row check states; assigned in showDialog before the
	 * dialog is shown.
	 */
	private ListView listView;

	private List<WeatherWarning> currentSelected;

	private List<WeatherWarning> newlySelected;
	
	public List<WeatherWarning> getSelectedWarnings() {
		return currentSelected;
	}

	/**
	 * Keeps the given list itself as the committed choice and a copy as the working list.
	 */
	public void setSelectedWarnings(List<WeatherWarning> warnings) {
		this.currentSelected = warnings;
		newlySelected = new ArrayList<WeatherWarning>(warnings);
	}

	private class WeatherWarningArrayAdapter extends
			ArrayAdapter<WeatherWarning> {

		public WeatherWarningArrayAdapter(Context context, int resource,
				WeatherWarning[] objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled view is given; either way the row is rebound below.
			if (convertView == null) {
				convertView = super.getView(position, convertView, parent);
			}
			if (convertView != null) {
				if (convertView instanceof CheckedTextView) {
					WeatherWarning warning = getItem(position);
					CheckedTextView ctv = (CheckedTextView) convertView;
					// Severity 1 and 2 get their own text colors; any other severity leaves the
					// view's color unchanged.
					if (warning.severity == 1) {
						ctv.setTextColor(0xffdddd00);
					}
					else if (warning.severity == 2) {
						ctv.setTextColor(0xffff2800);
					}
					ctv.setText(warning.getDisplayString());
					// Restores the check mark from the working list each time a row is bound, so
					// recycled rows stay in step with it.
					listView.setItemChecked(position,
							newlySelected.contains(warning));
				}
			}
			return convertView;
		}
		
	}
	
	public WeatherWarningAlarmTargetDialogPreference(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void showDialog(Bundle state) {
		Resources r = getContext().getResources();
		// Each showing starts from the committed list, however the last one was dismissed.
		newlySelected = new ArrayList<WeatherWarning>(currentSelected);
		
		// The adapter gets no click listener here; clicks are handled by the listener set on the
		// list view below.
		AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setTitle(r.getString(R.string.widget_config_weather_warning_alarm_target))
				.setAdapter(new WeatherWarningArrayAdapter(getContext(),
						R.layout.select_dialog_multichoice,
						WeatherWarningAlarmTargetPreferenceModel.WARNINGS_LIST
								.toArray(new WeatherWarning[0])), null)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Copies, so later edits to the working list cannot alter the
								// committed one.
								currentSelected = new ArrayList<WeatherWarning>(
										newlySelected);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								newlySelected = new ArrayList<WeatherWarning>(
										currentSelected);
							}
						}).create();

		// Taken from the created dialog before show so getView already has it when rows are first
		// bound.
		listView = dialog.getListView();
		dialog.getListView().setItemsCanFocus(false);
		// In multiple-choice mode the list view toggles the row's checked state before calling the
		// item listener, so isChecked below reads the new state.
		dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		dialog.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (view != null) {
							if (view instanceof CheckedTextView) {
								CheckedTextView ctv = (CheckedTextView) view;
								// The position indexes WARNINGS_LIST because the adapter was built
								// from that list in the same order.
								WeatherWarning warning = WeatherWarningAlarmTargetPreferenceModel.WARNINGS_LIST
										.get(position);
								// The contains check keeps a warning from being added twice.
								if (ctv.isChecked()
										&& !newlySelected.contains(warning)) {
									newlySelected.add(warning);
								}
								else if (! ctv.isChecked()) {
									newlySelected.remove(warning);
								}
							}
						}
					}
				});
		dialog.show();

	}

}
