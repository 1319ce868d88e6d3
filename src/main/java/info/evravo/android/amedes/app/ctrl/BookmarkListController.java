/*
 * Lets the user pick a stored bookmark as the location, or add the current location as a new
 * bookmark. A BOOKMARK_LIST_KICKED message with an optional Location opens a choice dialog, or
 * goes straight to adding when only the current-place entry exists. Adding runs in order: confirm,
 * show progress, reverse-geocode in an AsyncTask, then post BOOKMARK_GEOCODING_FINISHED with the
 * location and address text. On receipt, the progress dialog closes and a name dialog opens
 * prefilled with that text; the shared progress field links the step that opens the dialog to the
 * steps that close it.
 */
package info.evravo.android.amedes.app.ctrl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.app.model.entity.BookmarkPlaceEntity;
import info.evravo.android.amedes.app.model.pref.BookmarkPlacePreferenceModel;
import info.evravo.android.amedes.base.constants.AmedesConstants;
import info.evravo.android.amedes.common.util.AddressUtil;
import info.evravo.android.chocochip.ctrl.ViewControllerBase;
import info.evravo.android.chocochip.geo.GeocoderFactory;
import info.evravo.android.chocochip.geo.IGeocoder;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.ErrorHandler;
import info.evravo.android.chocochip.util.LogUtil;
import info.evravo.android.chocochip.util.SoftKeyboardUtil;
import info.evravo.android.chocochip.view.DialogUtil;
import info.evravo.android.chocochip.view.TextInputDialogBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 地点ブックマーク一覧を表示するコントローラークラスです.
 * 
 */
public class BookmarkListController extends ViewControllerBase {

	/**
	 * Set when geocoding starts; dismissed when the geocoding-finished message arrives or the lookup yields no address.
	 */
	private ProgressDialog progress;

	@Override
	protected int getRootViewId() {
		return 0;
	}

	@Override
	public void receiveMessage(GlobalMessageEnvelope message) {
		if (message.getGlobalMessageType().equals(
				AmedesGlobalMessageEnum.BOOKMARK_LIST_KICKED)) {
			BookmarkPlaceEntity[] entitys = BookmarkPlacePreferenceModel.load();
			Location location = getMessageBody(message, Location.class);

			// One stored entry means only the current-place entry exists; without a location the
			// list is still shown so it can be chosen.
			if (entitys.length == 1 && location != null) {
				// ブックマークが無ければリストを表示せず、そのまま追加
				this.startGeocoding(location);
			} else {
				showBookmarkList(entitys, location);
			}
		} else if (message.getGlobalMessageType().equals(
				AmedesGlobalMessageEnum.BOOKMARK_GEOCODING_FINISHED)) {
			// progress is assigned in startGeocoding before the task runs, and only that task
			// sends this message.
			progress.dismiss();
			// Body order matches the sendMessage in onPostExecute: location first, then address
			// text.
			Location loc = getMessageBodyAt(0, message, Location.class);
			String addessStr = getMessageBodyAt(1, message, String.class);
			showNameInput(loc, addessStr);
		}
	}

	private void showBookmarkList(final BookmarkPlaceEntity[] entitys,
			final Location location) {
		// Names keep the stored order, so which in the click handler indexes entitys directly.
		List<String> bookmarks = new ArrayList<String>();
		for (BookmarkPlaceEntity e : entitys) {
			bookmarks.add(e.getName());
		}

		AlertDialog.Builder dialog = DialogUtil.createSingleChoiceDialog(
				R.string.bookmark_list_title,
				bookmarks.toArray(new String[0]), -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Row 0 asks for a fresh location fix; any other row sends its stored
						// coordinates as converted by BookmarkPlacePreferenceModel.
						if (which == 0) {
							BookmarkListController.this.sendMessage(
									AmedesGlobalMessageEnum.GET_LOCATION_DIALOG_KICKED,
									true);
						} else {
							BookmarkListController.this
									.sendMessage(
											AmedesGlobalMessageEnum.GET_LOCATION_SUCCEEDED,
											BookmarkPlacePreferenceModel
													.convert(entitys[which]));
						}
					}
				}, null);

		// Adding the current place is offered only when the message carried a location.
		if (location != null) {
			dialog.setPositiveButton(R.string.bookmark_list_add_current_place,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BookmarkListController.this.startGeocoding(location);
							dialog.dismiss();
						}
					});
		}

		dialog.setNeutralButton(R.string.bookmark_list_open_config,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BookmarkListController.this
								.sendMessage(AmedesGlobalMessageEnum.BOOKMARK_CONFIG_KICKED);
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	private void startGeocoding(final Location loc) {
		DialogUtil.showConfirmDialog(R.string.bookmark_list_add_cuurent_title,
				R.string.bookmark_list_add_cuurent_message,
				new DialogUtil.ConfirmOkListener() {
					@Override
					public void onOk() {
						progress = DialogUtil
								.showLoading(R.string.bookmark_list_adding_cuurent_message);
						// Throwable is caught so a failure to start the task reaches the critical
						// error handler instead of escaping the click callback.
						try {
							new ReverseGeoCodeAndAddBookmarkTask()
									.execute(loc);
						} catch (Throwable e) {
							ErrorHandler.handleCriticalError(e
									.getLocalizedMessage());
						}
					}
				});
	}

	private void showNameInput(final Location loc, String input) {
		TextInputDialogBuilder builder = DialogUtil
				.createTextInputDialog(R.string.bookmark_config_bookmark_name);
		builder.setText(input);
		builder.getEditText().setSelection(0, input.length());
		builder.setOnTextInputListener(new TextInputDialogBuilder.OnTextInputListener() {
			@Override
			public void onTextInput(String result) {
				// ブックマークに追加
				BookmarkPlaceEntity e = new BookmarkPlaceEntity();
				e.setCurrentPlace(false);
				e.setDefault(false);
				e.setLatitude(loc.getLatitude());
				e.setLongitude(loc.getLongitude());
				e.setName(result);
				BookmarkPlacePreferenceModel.add(e);

				DialogUtil.alert(R.string.bookmark_list_add_cuurent_title,
						R.string.bookmark_list_added_cuurent_message);
			}
		});
		AlertDialog dialog = builder.create();
		SoftKeyboardUtil.showOnDialogOpen(dialog, builder.getEditText());
		dialog.show();
	}

	private class ReverseGeoCodeAndAddBookmarkTask extends
			AsyncTask<Location, Object, List<Address>> {

		/**
		 * Kept so onPostExecute can pass the same location on with the address; the local variable
		 * there shadows it, hence this.location.
		 */
		private Location location;

		@Override
		protected List<Address> doInBackground(Location... params) {
			if (BookmarkListController.this.getChocochipContext() == null) {
				return null; // Activityが終了したら中断
			}

			location = params[0];
			IGeocoder geocoder = GeocoderFactory
					.create(BookmarkListController.this.getContext());
			try {
				return geocoder.getFromLocation(location.getLatitude(),
						location.getLongitude(), AmedesConstants.REVERSE_GEOCODING_MAX_ADDRESS_NUM);
			} catch (IOException e) {
				// A failed lookup is logged and returns null, which onPostExecute treats like an
				// empty result.
				LogUtil.e(e); // geocode失敗は致命的エラーではない
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Address> result) {
			// Once the activity is gone nothing is sent and the progress dialog is left open.
			if (BookmarkListController.this.getChocochipContext() == null) {
				return; // Activityが終了したら中断
			}

			if (result != null && result.size() > 0) {
				String location = AddressUtil.toStringInJapan(result);
				sendMessage(AmedesGlobalMessageEnum.BOOKMARK_GEOCODING_FINISHED,
						this.location, location);
			} else {
				// With no address the progress closes and no name dialog appears, so nothing is
				// added.
				progress.dismiss();
			}
		}
	}
}
