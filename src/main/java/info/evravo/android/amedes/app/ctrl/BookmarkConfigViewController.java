/*
 * Drives the bookmark settings screen, where every handler saves its change and then calls
 * updateView. updateView reloads the stored bookmark array, rebuilds the list adapter and syncs
 * the select-every-time checkbox, so the screen is always redrawn from storage. Entries are
 * addressed by their index in that stored array, and index 0 is the current-place entry, which can
 * only be made default. Adding runs from a manual address pick to a name dialog to an append;
 * tapping a row leads to set-default, rename or a confirmed removal.
 */
package info.evravo.android.amedes.app.ctrl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.app.model.entity.BookmarkPlaceEntity;
import info.evravo.android.amedes.app.model.pref.BookmarkPlacePreferenceModel;
import info.evravo.android.amedes.common.util.AddressUtil;
import info.evravo.android.amedes.common.util.ManualLocationInputManager;
import info.evravo.android.chocochip.ctrl.ViewControllerBase;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.ReflectionUtil;
import info.evravo.android.chocochip.util.SoftKeyboardUtil;
import info.evravo.android.chocochip.view.DialogUtil;
import info.evravo.android.chocochip.view.TextInputDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 地点ブックマーク設定画面をコントロールします.
 * 
 */
public class BookmarkConfigViewController extends ViewControllerBase {

	@Override
	protected int getRootViewId() {
		return R.layout.bookmark_config_view;
	}

	@Override
	protected int getAdViewId() {
		return R.id.adView;
	}

	@Override
	public void receiveMessage(GlobalMessageEnvelope message) {
		// Only BOOKMARK_CONFIG_KICKED is acted on, and it redraws the screen from the currently
		// stored list.
		if (message.getGlobalMessageType().equals(
				AmedesGlobalMessageEnum.BOOKMARK_CONFIG_KICKED)) {
			updateView();
		}
	}

	/**
	 * 「追加」ボタンが押された時のイベントハンドラです.
	 * 
	 * @param v
	 */
	public void onAddBookmarkButtonClick(View v) {
		// Two callbacks are chained: once an address is picked, the name dialog opens prefilled
		// with its text. When a name is confirmed, a non-current, non-default entry with the
		// address coordinates is appended and the list redrawn.
		ManualLocationInputManager mgr = new ManualLocationInputManager(
				getContext(), new ManualLocationInputManager.OnAddressDecidedListener() {
					@Override
					public void onAddressDecided(final Address addr) {
						BookmarkConfigViewController.this.showBookmarkNameInput(
								AddressUtil.toStringInJapan(addr),
								new OnBookmarkNameDecided() {
									@Override
									public void onBookmarkNameDecided(
											String bookmarkName) {
										BookmarkPlaceEntity e = new BookmarkPlaceEntity();
										e.setName(bookmarkName);
										e.setCurrentPlace(false);
										e.setDefault(false);
										e.setLatitude(addr.getLatitude());
										e.setLongitude(addr.getLongitude());
										BookmarkPlacePreferenceModel.add(e);
										BookmarkConfigViewController.this.updateView();
									}
								});
					}
				});
		mgr.start();
	}

	/**
	 * ブックマークのListが選択された時のイベントハンドラです.
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void onBookmarkConfigListViewItemClick(AdapterView<?> parent,
			final View view, final int position, long id) {

		// Index 0 skips the action dialog, so the current-place entry cannot be renamed or removed
		// from here.
		if (position == 0) {
			// 「現在地」はDefaultに設定するのみ
			BookmarkPlacePreferenceModel.updateDefault(position);
			updateView();
		} else {
			// 選択肢ダイアログを表示
			DialogUtil.showSingleChoiceDialog(
					R.string.bookmark_config_action_choice_title,
					R.array.bookmarkConfigActions, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes R.array.bookmarkConfigActions: 0 sets default, 1
							// renames, 2 removes after confirmation.
							switch (which) {
							case 0:
								BookmarkPlacePreferenceModel.updateDefault(position);
								updateView();
								break;
							case 1:
								// The array is loaded when rename is chosen and captured by the
								// callback, which renames the entry at that index and saves the
								// whole array back.
								final BookmarkPlaceEntity[] bms = BookmarkPlacePreferenceModel
										.load();
								BookmarkConfigViewController.this.showBookmarkNameInput(
										bms[position].getName(),
										new OnBookmarkNameDecided() {
											@Override
											public void onBookmarkNameDecided(
													String name) {
												bms[position].setName(name);
												BookmarkPlacePreferenceModel
														.save(bms);
												BookmarkConfigViewController.this
														.updateView();
											}
										});
								break;
							case 2:
								final BookmarkPlaceEntity e = getBookmarkAt(position);
								DialogUtil
										.showConfirmDialog(
												getString(R.string.bookmark_config_remove_confirm_title),
												getString(
														R.string.bookmark_config_remove_confirm_message,
														e.getName()),
												new DialogUtil.ConfirmOkListener() {
													@Override
													public void onOk() {
														removeBookmark(position);
													}
												});
								break;
							}
						}
					});
		}
	}

	/**
	 * 自動配信の有効/無効をコントロールします.
	 * 
	 * @param b
	 * @param state
	 *            true = 自動配信を有効にする
	 */
	public void onBookmarkSelectEveryTimeCheckBoxCheckedChanged(
			CompoundButton b, boolean state) {
		// The redraw matters because rows show no checked default radio while this setting is on.
		BookmarkPlacePreferenceModel.saveIsSelectEveryTime(state);
		updateView();
	}

	private BookmarkPlaceEntity getBookmarkAt(int pos) {
		BookmarkPlaceEntity[] bms = BookmarkPlacePreferenceModel.load();
		return bms[pos];
	}

	private void updateView() {
		BookmarkPlaceEntity[] bms = BookmarkPlacePreferenceModel.load();
		ListView lv = findViewById(R.id.bookmarkConfigListView, ListView.class);
		lv.setAdapter(new BookmarkPlaceArrayAdapter(getContext(),
				R.layout.bookmark_config_row, bms));

		CheckBox bookmarkSelectEveryTimeCheckBox = findViewById(
				R.id.bookmarkSelectEveryTimeCheckBox, CheckBox.class);
		bookmarkSelectEveryTimeCheckBox.setChecked(BookmarkPlacePreferenceModel
				.loadIsSelectEveryTime());
		// With only the current-place entry there is nothing to choose between, so the checkbox is
		// greyed out but keeps its stored state.
		bookmarkSelectEveryTimeCheckBox.setEnabled(bms.length != 1); // 「現在地」のみなら自動配信を無効にする
	}

	private void removeBookmark(int pos) {
		// Guarded here too, so the current-place entry survives even if this is called with 0
		// directly.
		if (pos == 0) {
			// 「現在地」は削除できない
			return;
		}

		BookmarkPlaceEntity[] bmsOriginal = BookmarkPlacePreferenceModel
				.load();
		// Copied into an ArrayList because the list from Arrays.asList is fixed-size and its
		// remove would throw.
		List<BookmarkPlaceEntity> bmsNew = new ArrayList<BookmarkPlaceEntity>(
				Arrays.asList(bmsOriginal));
		bmsNew.remove(pos);

		// 削除した結果、残りにDefaultが存在しなければ「現在地」をDefaultに設定し、自動配信をONにする
		boolean isExistsDefault = true;
		// The flag is cleared as soon as a remaining entry is default, so it stays true only when
		// none is. Example: with current, A and B where B is default, removing index 2 leaves
		// current and A, so current becomes default and select-every-time turns on.
		for (BookmarkPlaceEntity e : bmsNew) {
			if (e.isDefault()) {
				isExistsDefault = false;
				break;
			}
		}
		if (isExistsDefault) {
			BookmarkPlaceEntity e0 = bmsNew.get(0);
			e0.setDefault(true);
			BookmarkPlacePreferenceModel.saveIsSelectEveryTime(true);
		}

		// The whole stored list is replaced, so later entries shift down one index.
		BookmarkPlacePreferenceModel.save(bmsNew
				.toArray(new BookmarkPlaceEntity[0]));

		updateView();
	}

	private void showBookmarkNameInput(String input,
			final OnBookmarkNameDecided listener) {
		TextInputDialogBuilder builder = DialogUtil
				.createTextInputDialog(R.string.bookmark_config_bookmark_name);
		builder.setText(input);
		// Preselects all of the given text so typing replaces it; input must not be null.
		builder.getEditText().setSelection(0, input.length());
		builder.setOnTextInputListener(new TextInputDialogBuilder.OnTextInputListener() {
			@Override
			public void onTextInput(String result) {
				listener.onBookmarkNameDecided(result);
			}
		});
		AlertDialog dialog = builder.create();
		SoftKeyboardUtil.showOnDialogOpen(dialog, builder.getEditText());
		dialog.show();
	}

	private interface OnBookmarkNameDecided {
		void onBookmarkNameDecided(String name);
	}

	/**
	 * Renders each stored bookmark as a row with its name and a default radio button. Both
	 * controls forward their taps to the ListView, so a single item-click path handles them.
	 */
	private class BookmarkPlaceArrayAdapter extends
			ArrayAdapter<BookmarkPlaceEntity> {

		LayoutInflater inflater;

		public BookmarkPlaceArrayAdapter(Context context, int textViewResourceId,
				BookmarkPlaceEntity[] objects) {
			super(context, textViewResourceId, objects);
			inflater = ReflectionUtil.cast(
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
					LayoutInflater.class);
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// Rows are reused when convertView is given, so every value and listener below is
				// reset on each call.
				v = inflater.inflate(R.layout.bookmark_config_row, null);
			}

			final BookmarkPlaceEntity bookmark = getItem(position);

			TextView txtV = ReflectionUtil.cast(
					v.findViewById(R.id.bookmarkedPlace), TextView.class);
			txtV.setText(bookmark.getName());
			// The TextView would otherwise consume the tap; performItemClick passes it on as a
			// click on this row's position.
			txtV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ListView) parent).performItemClick(v, position,
							v.getId());
				}
			});

			final RadioGroup rg = ReflectionUtil.cast(
					v.findViewById(R.id.defaultPlaceRadioGroup),
					RadioGroup.class);
			boolean enabled = BookmarkPlacePreferenceModel
					.loadIsSelectEveryTime();
			// A row shows as checked only if it is the default entry and select-every-time is off.
			if (!bookmark.isDefault() || enabled) {
				rg.clearCheck();
			} else {
				rg.check(R.id.defaultPlaceRadioButton);
			}
			RadioButton rb = ReflectionUtil.cast(
					v.findViewById(R.id.defaultPlaceRadioButton),
					RadioButton.class);
			rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ListView) parent).performItemClick(v, position,
							v.getId());
					// Undoes the check the tap just made so the radio shows only the stored state,
					// which updateView redraws once a choice is saved.
					rg.clearCheck();
				}
			});

			return v;
		}
	}
}
