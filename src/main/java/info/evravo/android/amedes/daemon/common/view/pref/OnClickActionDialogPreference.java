/*
 * Lets the user choose what a widget click does: a built-in action, an external application or a
 * web link. showDialog builds the choice list on a background task from the links and applications
 * stored for appWidgetId, hides pending deletions and adds pending additions, then appends the
 * built-in actions and two entries for adding an item. Item click handlers set selectedAction,
 * selectedAppliction and selectedWebLink together, and updateSummary renders whichever of them
 * applies. Adds and deletes only go into four pending lists read through the getters, and each one
 * reopens the dialog so the list is rebuilt. appWidgetId and a non-null selectedAction must be set
 * before the dialog is shown.
 */
package info.evravo.android.amedes.daemon.common.view.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.common.view.misc.AddExternalApplicationItemBase;
import info.evravo.android.amedes.common.view.misc.AddWebLinkItemBase;
import info.evravo.android.amedes.common.view.misc.ExternalApplicationListItemBase;
import info.evravo.android.amedes.common.view.misc.OnClickActionListItemBase;
import info.evravo.android.amedes.common.view.misc.WebLinkListItemBase;
import info.evravo.android.amedes.daemon.common.model.pref.ExternalApplicationsPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.ExternalApplicationsPreferenceModel.ExternalApplicationInfo;
import info.evravo.android.amedes.daemon.common.model.pref.OnClickActionPreferenceModel.OnClickAction;
import info.evravo.android.amedes.daemon.common.model.pref.WebLinkPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WebLinkPreferenceModel.WebLink;
import info.evravo.android.chocochip.model.logic.ApplicationInfoModel;
import info.evravo.android.chocochip.view.DialogUtil;
import info.evravo.android.chocochip.view.list.IconLabelChoiceListDialog;
import info.evravo.android.chocochip.view.list.IconLabelChoiceListDialog.IconLabelChoiceListDialogItem;

import java.util.ArrayList;
import java.util.List;

public class OnClickActionDialogPreference extends
		DialogPreference {

	/**
	 * Android attribute namespace used to read the entryValues and title attributes in the
	 * constructor.
	 */
	private static final String NAME_SPACE = "http://schemas.android.com/apk/res/android";
	private static final String ENTRY_VALUES_KEY = "entryValues";
	private static final String TITLE_KEY = "title";

	/**
	 * Resource id of the string array whose entries become the built-in action choices; -1 when
	 * the attribute is absent or is not a resource reference.
	 */
	private int entryValuesResId;

	private int titleResId;

	/**
	 * Set to OPEN_WEB_LINK or LAUNCH_EXTERNAL_APP when a link or application is picked, so it
	 * always names the kind of the current choice.
	 */
	private OnClickAction selectedAction;

	/**
	 * After any item click, at most one of this and selectedWebLink is non-null.
	 */
	private ExternalApplicationInfo selectedAppliction;

	private WebLink selectedWebLink;
	

	/**
	 * Widget whose stored applications and links showDialog loads.
	 */
	int appWidgetId;

	/**
	 * Applications added in the dialog but not stored; a later delete of one of them removes it
	 * here instead of recording a deletion.
	 */
	private List<ExternalApplicationInfo> addedApplications = new ArrayList<ExternalApplicationInfo>();

	/**
	 * Stored applications the user deleted; showDialog filters them out of the loaded list by id.
	 */
	private List<ExternalApplicationInfo> deletedApplications = new ArrayList<ExternalApplicationInfo>();

	private List<WebLink> addedWebLinks = new ArrayList<WebLink>();

	private List<WebLink> deletedWebLinks = new ArrayList<WebLink>();

	public OnClickActionDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.entryValuesResId = attrs.getAttributeResourceValue(NAME_SPACE,
				ENTRY_VALUES_KEY, -1);
		this.titleResId = attrs.getAttributeResourceValue(NAME_SPACE, TITLE_KEY, -1);

	}
	
	public OnClickAction getSelectedAction() {
		return selectedAction;
	}

	public void setSelectedAction(OnClickAction selectedAction) {
		this.selectedAction = selectedAction;
	}

	public ExternalApplicationInfo getSelectedAppliction() {
		return selectedAppliction;
	}

	public void setSelectedAppliction(ExternalApplicationInfo selectedAppliction) {
		this.selectedAppliction = selectedAppliction;
	}
	
	public WebLink getSelectedWebLink() {
		return selectedWebLink;
	}

	public void setSelectedWebLink(WebLink selectedWebLink) {
		this.selectedWebLink = selectedWebLink;
	}

	public void setAppWidgetId(int appWidgetId) {
		this.appWidgetId = appWidgetId;
	}

	/**
	 * Returns the live list rather than a copy, so caller changes show up in the next rebuild of
	 * the dialog.
	 */
	public List<ExternalApplicationInfo> getAddedApplications() {
		return addedApplications;
	}

	public List<ExternalApplicationInfo> getDeletedApplications() {
		return deletedApplications;
	}

	public List<WebLink> getAddedWebLinks() {
		return addedWebLinks;
	}

	public List<WebLink> getDeletedWebLinks() {
		return deletedWebLinks;
	}

	/**
	 * An application takes priority over a link, and a link over the plain action. For example, a
	 * link with label "" and url u gives the link summary filled with u. With neither set,
	 * selectedAction must be non-null.
	 */
	public void updateSummary() {
	
		if (selectedAppliction != null) {
			ApplicationInfoModel model = new ApplicationInfoModel(getContext());
			setSummary(getContext().getResources()
					.getString(R.string.widget_setting_on_click_action_summary_launch_app,
							model.getDisplayName(selectedAppliction.resolveInfo)));
		}
		else if (selectedWebLink != null) {
			String label = selectedWebLink.label;
			String url = selectedWebLink.url;
			setSummary(getContext().getResources()
					.getString(R.string.widget_setting_on_click_action_summary_open_link,
							(label == null || label.equals("")) ? url : label));
		}
		else {
			setSummary(selectedAction.getDisplayString(getContext()));
		}

	}
	
	@Override
	protected void showDialog(Bundle state) {
		
		// Shown at once and dismissed only when the real choice dialog appears.
		final AlertDialog loading = DialogUtil.showLoading(R.string.loading, getContext());
		
		new AsyncTask<Object, Object, IconLabelChoiceListDialog<IconLabelChoiceListDialogItem>>() {

			@Override
			protected IconLabelChoiceListDialog<IconLabelChoiceListDialogItem> doInBackground(Object... params) {
				List<IconLabelChoiceListDialogItem> items = new ArrayList<IconLabelChoiceListDialogItem>();
				
				for (WebLink link : WebLinkPreferenceModel.load(appWidgetId, getContext())) {
					boolean isDeleted = false;
					// Deletions are matched by id, not by reference.
					for (WebLink dlink : deletedWebLinks) {
						if (dlink.id.equals(link.id)) {
							isDeleted = true;
						}
					}
					
					if (!isDeleted) {
						items.add(0, new WebLinkListItem(link));
					}
				}
				
				for (WebLink aLink : addedWebLinks) {
					items.add(0, new WebLinkListItem(aLink));
				}
				
				for (final ExternalApplicationInfo appInfo : ExternalApplicationsPreferenceModel.load(appWidgetId, getContext())) {
					boolean isDeleted = false;
					for (ExternalApplicationInfo deletedApp : deletedApplications) {
						if (deletedApp.id.equals(appInfo.id)) {
							isDeleted = true;
						}
					}
					
					if (!isDeleted) {
						items.add(0, new ExternalApplicationListItem(appInfo));
					}
				}
				
				for (ExternalApplicationInfo addedApp : addedApplications) {
					items.add(0, new ExternalApplicationListItem(addedApp));
				}
				
				for (OnClickAction action : OnClickAction.getFromStringArrayResource(entryValuesResId, getContext())) {
					items.add(new OnClickActionListItem(action));
				}
				
				// Both callbacks reopen the dialog through showDialog(null), which reloads
				// everything, so an added application appears and a cancel returns the user to the
				// list.
				items.add(new AddExternalApplicationItemBase() {
					
					@Override
					public void onAdded(ExternalApplicationInfo app) {
						addedApplications.add(app);
						showDialog(null);
					}
					
					@Override
					public void onCanceled() {
						showDialog(null);						
					}
				});

				items.add(new AddWebLinkItemBase() {
					
					@Override
					public void onCancelled() {
						showDialog(null);
					}
					
					@Override
					public void onAdded(WebLink link) {
						addedWebLinks.add(link);
						showDialog(null);
					}
				});
				
				IconLabelChoiceListDialog<IconLabelChoiceListDialogItem> dialog = 
						new IconLabelChoiceListDialog<IconLabelChoiceListDialogItem>(getContext(), titleResId, items);
				dialog.getListView().setBackgroundColor(Color.WHITE);
				
				return dialog;
				
			}


			@Override
			protected void onPostExecute(IconLabelChoiceListDialog<IconLabelChoiceListDialogItem> result) {
				// If the loading dialog is gone, the built list is dropped and no choice dialog
				// opens.
				if (! loading.isShowing()) {
					return;
				}
				
				final AlertDialog actualDialog = result.create();
				
				// Dismissing the loading dialog only once the choice dialog is showing avoids a
				// gap between the two.
				actualDialog.setOnShowListener(new OnShowListener() {
					
					@Override
					public void onShow(DialogInterface dialog) {
				
						loading.dismiss();
					}
				});
				
				actualDialog.show();
			}
		}.execute();
		
		
	}

	private class OnClickActionListItem extends OnClickActionListItemBase {

		public OnClickActionListItem(OnClickAction action) {
			super(action);
			// Requires selectedAction to be non-null.
			if (selectedAction.equals(action)) {
				this.selected = true;
			}
		}

		@Override
		public void onItemClick(AlertDialog dialog, AdapterView<?> a,
				View v, int position, long id) {
			super.onItemClick(dialog, a, v, position, id);
			
			// Clearing the application and link makes updateSummary fall through to the action's
			// display string.
			selectedAction = action;
			selectedAppliction = null;
			selectedWebLink = null;

			dialog.dismiss();

			updateSummary();

		}
	}
	
	private class WebLinkListItem extends WebLinkListItemBase {

		public WebLinkListItem(WebLink link) {
			super(link);
			
			selected = false;
			// Selection is matched by id, since the loaded link is a different object from the
			// stored selection.
			if (selectedWebLink != null && selectedWebLink.id.equals(link.id)) {
				selected = true;
			}
		}

		@Override
		public void onItemClick(AlertDialog dialog, AdapterView<?> a,
				View v, int position, long id) {
			super.onItemClick(dialog, a, v, position, id);
			
			selectedWebLink = link;
			selectedAction= OnClickAction.OPEN_WEB_LINK;
			selectedAppliction = null;
			
			dialog.dismiss();

			updateSummary();
		}


		/**
		 * A deleted link that was selected resets the choice to SELECT_EACH_TIME. A link that was
		 * only a pending addition is dropped from addedWebLinks; otherwise it is recorded in
		 * deletedWebLinks so the rebuild hides it.
		 */
		@Override
		protected void onDeleted() {
			if (link.selected) {
				selectedAction = OnClickAction.SELECT_EACH_TIME;
				selectedAppliction = null;
				selectedWebLink = null;
				updateSummary();
		
			}

			boolean isFound = false;
			for (int i = 0; i < addedWebLinks.size(); i++) {
				WebLink addedWebLink = addedWebLinks.get(i);
				if (addedWebLink.id.equals(link.id)) {
					addedWebLinks.remove(i);
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				deletedWebLinks.add(link);
			}

			showDialog(null);
		}

		/**
		 * Reopens the list after the user backs out of deleting.
		 */
		@Override
		protected void onDeleteCancelled() {
			showDialog(null);
		}
		
	}

	private class ExternalApplicationListItem extends ExternalApplicationListItemBase {

		public ExternalApplicationListItem(ExternalApplicationInfo app) {
			super(app);
			selected = false;
			if (selectedAppliction != null && selectedAppliction.id.equals(app.id)) {
				selected = true;
			}
		}

		@Override
		public void onItemClick(AlertDialog dialog, AdapterView<?> a,
				View v, int position, long id) {
			super.onItemClick(dialog, a, v, position, id);

			selectedAppliction= info;
			// Marks the choice as an application launch so getSelectedAction matches
			// selectedAppliction.
			selectedAction = OnClickAction.LAUNCH_EXTERNAL_APP;
			selectedWebLink = null;
			
			dialog.dismiss();

			updateSummary();
		}

		@Override
		protected void onDeleted() {
			// Same handling as for links: a selected item resets to SELECT_EACH_TIME, and a
			// pending addition is removed instead of being recorded as deleted.
			if (info.selected) {
				selectedAction = OnClickAction.SELECT_EACH_TIME;
				selectedAppliction = null;
				selectedWebLink = null;
				updateSummary();
		
			}

			boolean isFound = false;
			for (int i = 0; i < addedApplications.size(); i++) {
				ExternalApplicationInfo addedApp = addedApplications.get(i);
				if (addedApp.id.equals(info.id)) {
					addedApplications.remove(i);
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				deletedApplications.add(info);
			}

			showDialog(null);
			
		}
		
		@Override
		protected void onDeleteCancelled() {
			showDialog(null);
		}
		
	}




}
