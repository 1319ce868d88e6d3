/*
 * Manages the list of notify entries registered with the daemon provider and lets the user add,
 * edit and remove them. The ID list is re-read from the provider on each refresh. A refresh runs
 * when this view is kicked, when a created, deleted or config-updated message arrives, and when
 * the config activity returns. Adding and removing are broadcasts to the provider, so their effect
 * shows up only through those later messages. Tapping a row opens the config activity for that
 * entry's ID, and the row position is matched to the freshly loaded ID array.
 */
package info.evravo.android.amedes.app.ctrl;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import info.evravo.android.amedes.AmedesNotifyConfigActivity;
import info.evravo.android.amedes.AmedesNotifyProvider;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.common.ctrl.msg.AmedesCommonGlobalMessageEnum;
import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;
import info.evravo.android.chocochip.base.IActivityResultHandler;
import info.evravo.android.chocochip.ctrl.ViewControllerBase;
import info.evravo.android.chocochip.daemon.ChocoChipDaemonProvider;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.ReflectionUtil;
import info.evravo.android.chocochip.view.DialogUtil;

public class NotifyConfigController extends ViewControllerBase implements IActivityResultHandler {

	@Override
	protected int getAdViewId() {
		return R.id.adView;
	}

	@Override
	protected int getRootViewId() {
		return R.layout.notify_config_view;
	}

	@Override
	public void receiveMessage(GlobalMessageEnvelope message) {
		if (message.getGlobalMessageType().equals(AmedesGlobalMessageEnum.NOTIFY_CONFIG_KICKED)) {
			updateNotifyList();
			// On first open with no entries, one is requested right away. The list drawn just
			// above stays empty until a handled message triggers another refresh.
			if (loadNotifyIds().length == 0) {
				createNotify();
			}
		} else if (message.getGlobalMessageType().equals(AmedesCommonGlobalMessageEnum.NOTIFY_CREATED)
				|| message.getGlobalMessageType().equals(AmedesCommonGlobalMessageEnum.NOTIFY_DELETED)
				|| message.getGlobalMessageType().equals(AmedesCommonGlobalMessageEnum.NOTIFY_CONFIG_UPDATED)) {
			updateNotifyList();
		}
	}

	public void onNotifyConfigListViewItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The IDs are reloaded here rather than read from the adapter. If the provider's list has
		// shrunk since the rows were built, the position can be past the end, and this throws.
		int[] ids = loadNotifyIds();
		if (ids.length <= position) {
			throw new InternalError();
		}
		startConfigActivity(ids[position]);
	}

	public void onAddNotifyButtonClick(View view) {
		createNotify();
	}

	private ListView getListView() {
		return findViewById(R.id.notifyConfigListView, ListView.class);
	}

	private void createNotify() {
		// The provider is asked to create an entry through a custom broadcast action. No ID comes
		// back here.
		sendBroadCast(new Intent(getContext(), AmedesNotifyProvider.class).setAction("info.evravo.amedes.AmedesNotifyProvider.create"));
	}

	private static final int EDIT_CONFIG_REQUEST_CODE = 1000;

	private void startConfigActivity(int id) {
		Intent intent = new Intent(getContext(), AmedesNotifyConfigActivity.class);
		// The entry ID travels under the "appWidgetId" extra, the same key that removeNotify uses.
		intent.putExtra("appWidgetId", id);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(intent, EDIT_CONFIG_REQUEST_CODE, this);
	}

	private void removeNotify(int id) {
		Intent intent = new Intent(getContext(), AmedesNotifyProvider.class).setAction("info.evravo.amedes.AmedesNotifyProvider.delete");
		intent.putExtra("appWidgetId", id);
		sendBroadCast(intent);
	}

	private void updateNotifyList() {
		setNotifyList(loadNotifyIds());
	}

	private void setNotifyList(int[] ids) {
		TextView textView = findViewById(R.id.notifyConfigMessage, TextView.class);
		if (ids.length == 0) {
			textView.setText(R.string.notify_config_view_message_no_notify);
		} else {
			textView.setText(R.string.notify_config_view_message);
		}

		// ArrayAdapter needs objects, so each int is boxed. For example, IDs {3, 7} become rows 0
		// and 1, and row 1 stands for ID 7.
		Integer[] idInts = new Integer[ids.length];
		for (int i = 0; i < ids.length; i++) {
			idInts[i] = ids[i];
		}

		// A new adapter is set on every refresh, so all rows are rebuilt from the current IDs.
		getListView().setAdapter(new NotifyInfoArrayAdapter(getContext(), R.layout.notify_config_row, idInts));
	}

	private int[] loadNotifyIds() {
		return ChocoChipDaemonProvider.getDaemonIds(AmedesNotifyProvider.class, getContext());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are ignored, so even a cancelled edit reloads the list.
		updateNotifyList();
	}

	private class NotifyInfoArrayAdapter extends ArrayAdapter<Integer> {

		LayoutInflater inflater;

		public NotifyInfoArrayAdapter(Context context, int resource, Integer[] objects) {
			super(context, resource, objects);
			inflater = ReflectionUtil.cast(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),LayoutInflater.class);
		}

		@Override
		public View getView(final int position, View convView, final ViewGroup parent) {
			// Recycled rows keep their old views. Text and both listeners are set again each time
			// so they match the current position.
			if (convView == null) {
				convView = inflater.inflate(R.layout.notify_config_row, null);
			}

			TextView nameView = ReflectionUtil.cast(convView.findViewById(R.id.notifyName), TextView.class);
			final int notifyId = getItem(position);
			// The display name is loaded from the stored preference model for this ID on every
			// getView call.
			final String notifyName = ContentTypePreferenceModel.load(notifyId).getDisplayString(getContext());
			nameView.setText(notifyName);

			// configure notify list onclick.
			nameView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					((ListView) parent).performItemClick(view, position, view.getId());
				}
			});

			// configure delete button.
			ImageButton button = ReflectionUtil.cast(convView.findViewById(R.id.removeNotifyButton), ImageButton.class);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Removal happens only after the user confirms. The row disappears when the
					// NOTIFY_DELETED message leads to a refresh.
					DialogUtil.showConfirmDialog(getString(R.string.notify_config_remove_confirm_title),
							getString(R.string.notify_config_remove_confirm_message, notifyName),
							new DialogUtil.ConfirmOkListener() {

								@Override
								public void onOk() {
									removeNotify(notifyId);
								}
							});
				}
			});
			return convView;
		}
	}
}
