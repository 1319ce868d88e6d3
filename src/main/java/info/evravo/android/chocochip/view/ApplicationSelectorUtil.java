/*
 * Shows dialogs that let the user pick one or several applications and reports the choice to a
 * listener. Every public entry point goes through getResolveInfo, which first shows a titled
 * progress dialog and then starts LoadApplicationInfoTask; that task loads the application list
 * off the UI thread, sorts it by display name and drops this application's own entries. Back on
 * the UI thread the task passes the list to an OnResolveInfoGot callback, which builds the list
 * dialog. The task shows that dialog only if the progress dialog is still open, and it closes the
 * progress dialog once the list appears.
 */
package info.evravo.android.chocochip.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.evravo.android.chocochip.model.logic.ApplicationInfoModel;
import info.evravo.android.chocochip.view.list.IconLabelChoiceListDialog;
import info.evravo.android.chocochip.view.list.IconLabelListDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * プログラムを選択させるためのダイアログを表示する。
 * 
 */
public class ApplicationSelectorUtil {

	public interface OnApplicationSelectedListener {

		/**
		 * ユーザーが選択したプログラムが返される。
		 * 
		 * @param resolveInfo
		 *            ユーザーが選択したプログラム情報
		 */
		public void onApplicationSelected(ResolveInfo resolveInfo);

		/**
		 * プログラムの選択が行われなかったことを通知する。
		 */
		public void onCanceled();
	}

	/**
	 * The title-resource overloads only resolve the string and delegate; the two-argument forms
	 * pass showOkButton as false.
	 */
	public static void showSingleSelectorDialog(int titleId,
			OnApplicationSelectedListener listener, Context context) {
		Resources res = context.getResources();
		showSingleSelectorDialog(res.getString(titleId), listener, context);
	}

	public static void showSingleSelectorDialog(final String title,
			final OnApplicationSelectedListener listener, Context context) {
		showSingleSelectorDialog(title, listener, false, context);
	}

	public static void showSingleSelectorDialog(int titleId,
			OnApplicationSelectedListener listener, boolean showOkButton,
			Context context) {
		Resources res = context.getResources();
		showSingleSelectorDialog(res.getString(titleId), listener,
				showOkButton, context);
	}

	/**
	 * With showOkButton false, tapping an application reports it at once; with true, taps only
	 * mark items, and the choice is reported when OK is pressed.
	 */
	public static void showSingleSelectorDialog(final String title,
			final OnApplicationSelectedListener listener,
			final boolean showOkButton, final Context context) {

		getResolveInfo(title, context, new OnResolveInfoGot() {

			@Override
			public AlertDialog onResolveInfoGot(List<ResolveInfo> infoList) {
				// One model instance is shared by every item, which uses it for icon and
				// display-name lookups while rows are drawn.
				ApplicationInfoModel model = new ApplicationInfoModel(context);
				if (showOkButton == false) {
					List<ResolveInfoListItem> items = new ArrayList<ResolveInfoListItem>();
					for (ResolveInfo resolveInfo : infoList) {
						ResolveInfoListItem item = new ResolveInfoListItem(
								resolveInfo, listener, model);
						items.add(item);
					}
					IconLabelListDialog<ResolveInfoListItem> dialog = new IconLabelListDialog<ResolveInfoListItem>(
							context, title, items);
					// White list background to match the black item text set in
					// ResolveInfoListItem.setText.
					dialog.getListView().setBackgroundColor(Color.WHITE);
					AlertDialog listDialog = dialog.create();
					// Only cancelling reaches onCanceled; an item tap closes the dialog with
					// dismiss, which does not fire this listener, so a tap yields exactly one
					// onApplicationSelected.
					listDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									listener.onCanceled();
								}
							});
					return listDialog;
				}

				final List<ResolveInfoListItemSingleChoice> items = new ArrayList<ResolveInfoListItemSingleChoice>();
				for (ResolveInfo resolveInfo : infoList) {
					ResolveInfoListItemSingleChoice item = new ResolveInfoListItemSingleChoice(
							resolveInfo, model);
					items.add(item);
				}
				IconLabelChoiceListDialog<ResolveInfoListItemSingleChoice> dialog = new IconLabelChoiceListDialog<ApplicationSelectorUtil.ResolveInfoListItemSingleChoice>(
						context, title, items);
				dialog.getListView().setBackgroundColor(Color.WHITE);
				AlertDialog.Builder builder = dialog.getBuilder();
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The listener is called once for each item whose flag is true, so
								// pressing OK with nothing tapped reports nothing at all.
								for (ResolveInfoListItemSingleChoice item : items) {
									if (item.isSelected() == null
											|| item.isSelected() == false) {
										continue;
									}
									listener.onApplicationSelected(item
											.getResolveInfo());
								}
							}
						});
				// Back key events are consumed here and close the dialog through dismiss rather
				// than through the dialog's own cancel handling.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							return true;
						}
						return false;
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCanceled();
					}
				});
				return builder.create();
			}

		});
	}

	/**
	 * Unlike the single-selection listener, this one receives all chosen applications in one call,
	 * and the list can be empty.
	 */
	public static interface OnApplicationsSelectedListener {

		/**
		 * ユーザーが選択したプログラムが返される。
		 * 
		 * @param resolveInfos
		 *            ユーザーが選択したプログラム情報
		 */
		public void onApplicationSelected(List<ResolveInfo> resolveInfos);

		/**
		 * プログラムの選択が行われなかったことを通知する。
		 */
		public void onCanceled();
	}

	public static void showMultiSelectorDialog(int titleId,
			OnApplicationsSelectedListener listener, Context context) {
		Resources res = context.getResources();
		showMultiSelectorDialog(res.getString(titleId), listener, context);
	}

	public static void showMultiSelectorDialog(final String title,
			final OnApplicationsSelectedListener listener, final Context context) {

		getResolveInfo(title, context, new OnResolveInfoGot() {

			@Override
			public AlertDialog onResolveInfoGot(List<ResolveInfo> infoList) {
				final List<ResolveInfoListItemMultiChoice> items = new ArrayList<ResolveInfoListItemMultiChoice>();
				ApplicationInfoModel model = new ApplicationInfoModel(context);
				for (ResolveInfo resolveInfo : infoList) {
					ResolveInfoListItemMultiChoice item = new ResolveInfoListItemMultiChoice(
							resolveInfo, model);
					items.add(item);
				}
				// The trailing true is passed only by this multi-selection dialog; the
				// single-choice dialog above uses the three-argument constructor.
				IconLabelChoiceListDialog<ResolveInfoListItemMultiChoice> dialog = new IconLabelChoiceListDialog<ApplicationSelectorUtil.ResolveInfoListItemMultiChoice>(
						context, title, items, true);
				dialog.getListView().setBackgroundColor(Color.WHITE);
				AlertDialog.Builder builder = dialog.getBuilder();
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Collected in list order, which is the sorted display-name order;
								// ticking nothing and pressing OK delivers an empty list rather
								// than onCanceled.
								List<ResolveInfo> selectedItems = new ArrayList<ResolveInfo>();
								for (ResolveInfoListItemMultiChoice item : items) {
									if (item.isSelected() == null
											|| item.isSelected() == false) {
										continue;
									}
									selectedItems.add(item.getResolveInfo());
								}
								listener.onApplicationSelected(selectedItems);
							}
						});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCanceled();
					}
				});
				return builder.create();
			}

		});
	}

	/**
	 * Builds and returns the list dialog without showing it; LoadApplicationInfoTask decides
	 * whether to show it.
	 */
	private interface OnResolveInfoGot {

		public AlertDialog onResolveInfoGot(List<ResolveInfo> infoList);

	}

	/**
	 * Runs the slow application lookup and sort in doInBackground and builds the dialog in
	 * onPostExecute on the UI thread.
	 */
	private static class LoadApplicationInfoTask extends
			AsyncTask<Object, Object, List<ResolveInfo>> {

		private Context context;
		private OnResolveInfoGot handler;
		/**
		 * The progress dialog opened by getResolveInfo; its showing state decides whether the
		 * result is shown at all.
		 */
		private AlertDialog loading;

		public LoadApplicationInfoTask(String title, OnResolveInfoGot handler,
				AlertDialog loading, Context context) {
			this.loading = loading;
			this.context = context;
			this.handler = handler;
		}

		@Override
		protected List<ResolveInfo> doInBackground(Object... params) {
			// The background pass uses its own model instance, separate from the one the dialog
			// items use later.
			final ApplicationInfoModel model = new ApplicationInfoModel(context);
			List<ResolveInfo> infoList = model.getApplicationInfoList();
			Collections.sort(infoList, new Comparator<ResolveInfo>() {

				// Lives only for this one sort; each display name is looked up once and reused,
				// though the sort compares each element many times.
				private Map<ResolveInfo, String> cache = new HashMap<ResolveInfo, String>();

				@Override
				public int compare(ResolveInfo lhs, ResolveInfo rhs) {
					String lhsDisplay = cache.get(lhs);
					if (lhsDisplay == null) {
						lhsDisplay = model.getDisplayName(lhs);
						cache.put(lhs, lhsDisplay);
					}
					String rhsDisplay = cache.get(rhs);
					if (rhsDisplay == null) {
						rhsDisplay = model.getDisplayName(rhs);
						cache.put(rhs, rhsDisplay);
					}

					// Plain String order compares char values, so it is case sensitive: "Zoo"
					// sorts before "apple" because 'Z' (90) is less than 'a' (97).
					return lhsDisplay.compareTo(rhsDisplay);
				}
			});

			// This drops entries that belong to this application's own package. Indexes are
			// collected first, highest first, because removing inside the for-each would throw
			// ConcurrentModificationException.
			List<Integer> removedItemIndexList = new ArrayList<Integer>();
			for (ResolveInfo resolveInfo : infoList) {
				// Entries with no activityInfo or no package name are kept; only those whose
				// package equals this context's package are removed.
				if (resolveInfo.activityInfo == null
						|| resolveInfo.activityInfo.packageName == null
						|| resolveInfo.activityInfo.packageName.equals(context
								.getPackageName()) == false) {
					continue;
				}
				// Inserting at the front reverses the front-to-back discovery order, so matches at
				// indexes 3 and 7 become [7, 3]; removing 7 first leaves index 3 still pointing at
				// its element, while removing 3 first would shift the second match down to 6.
				removedItemIndexList.add(0, infoList.indexOf(resolveInfo));
			}
			for (Integer i : removedItemIndexList) {
				// intValue() selects remove(int), which removes by index; passing the Integer
				// itself would call remove(Object) and look for an equal element.
				infoList.remove(i.intValue());
			}
			return infoList;
		}

		@Override
		protected void onPostExecute(final List<ResolveInfo> result) {
			// The handler only builds the dialog; showing it is left to the check below.
			final AlertDialog dialog = handler.onResolveInfoGot(result);
			// The progress dialog is closed only once the list dialog is on screen, so there is no
			// moment with neither dialog visible.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface arg0) {
					loading.dismiss();
				}
			});
			// If the progress dialog was closed before loading finished, the list dialog is never
			// shown and the listener receives no call.
			if (loading.isShowing()) {
				dialog.show();
			}
		}
	}

	/**
	 * Showing the progress dialog before starting the task is what lets onPostExecute treat a
	 * closed progress dialog as the user abandoning the selection.
	 */
	private static void getResolveInfo(final String title,
			final Context context, final OnResolveInfoGot handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		ProgressBar progressBar = new ProgressBar(context);
		builder.setView(progressBar);
		AlertDialog loading = builder.show();

		new LoadApplicationInfoTask(title, handler, loading, context).execute();
	}

	/**
	 * Draws one application row as its icon and black display name, and reports the application to
	 * the listener when tapped.
	 */
	private static class ResolveInfoListItem implements
			IconLabelListDialog.IconLabelListDialogItem {

		/**
		 * Protected so the choice subclasses can hand back the application they wrap.
		 */
		protected ResolveInfo resolveInfo;
		private OnApplicationSelectedListener listener;
		private ApplicationInfoModel model;

		public ResolveInfoListItem(ResolveInfo resolveInfo,
				OnApplicationSelectedListener listener, ApplicationInfoModel model) {
			this.resolveInfo = resolveInfo;
			this.listener = listener;
			this.model = model;
		}

		@Override
		public void setIconImage(ImageView imageView) {
			imageView.setImageDrawable(model.getIcon(resolveInfo));
		}

		@Override
		public void setText(TextView textView) {
			textView.setTextColor(Color.BLACK);
			textView.setText(model.getDisplayName(resolveInfo));
		}

		@Override
		public void onItemClick(AlertDialog dialog, AdapterView<?> parent,
				View view, int position, long id) {
			// Closes the list before reporting; dismissing does not fire the dialog's cancel
			// listener, so onCanceled is not also called.
			dialog.dismiss();
			listener.onApplicationSelected(resolveInfo);
		}

		@Override
		public boolean onItemLongClick(AlertDialog dialog, AdapterView<?> parent,
				View view, int position, long id) {
			// Long presses are not consumed, so the list handles them normally.
			return false;
		}
	}

	/**
	 * Multi-selection row whose tap toggles a selected flag that the OK handler reads.
	 */
	private static class ResolveInfoListItemMultiChoice extends
			ResolveInfoListItem implements
			IconLabelChoiceListDialog.IconLabelChoiceListDialogItem {

		private boolean selected;

		public ResolveInfoListItemMultiChoice(ResolveInfo resolveInfo,
				ApplicationInfoModel model) {
			// No listener is passed; this class overrides onItemClick, so the base class's
			// listener call is never reached.
			super(resolveInfo, null, model);
		}

		@Override
		public void onItemClick(AlertDialog dialog, AdapterView<?> parent,
				View view, int position, long id) {
			// Each tap flips the flag, so tapping twice deselects.
			selected = !selected;
		}

		public ResolveInfo getResolveInfo() {
			return resolveInfo;
		}

		@Override
		public Boolean isSelected() {
			return selected;
		}

		@Override
		public void setSelected(boolean selected) {
			this.selected = selected;
		}

	}

	/**
	 * Row for the single-selection dialog with an OK button; a tap marks it and OK reports it.
	 */
	private static class ResolveInfoListItemSingleChoice extends
			ResolveInfoListItem implements
			IconLabelChoiceListDialog.IconLabelChoiceListDialogItem {

		private boolean selected;

		public ResolveInfoListItemSingleChoice(ResolveInfo resolveInfo,
				ApplicationInfoModel model) {
			super(resolveInfo, null, model);
		}

		@Override
		public void onItemClick(AlertDialog dialog, AdapterView<?> parent,
				View view, int position, long id) {
			// A tap only sets the flag to true; tapping the same row again does not clear it.
			selected = true;
		}

		public ResolveInfo getResolveInfo() {
			return resolveInfo;
		}

		@Override
		public Boolean isSelected() {
			return selected;
		}

		@Override
		public void setSelected(boolean selected) {
			this.selected = selected;
		}

	}

}
