/*
 * Shows a two-item action list for a map image: position 0 shares the image with its message text
 * and position 1 saves it to storage. Saving checks storage access first. Without access, the
 * controller sets isPermissionPending, requests permission and waits for
 * ON_REQUEST_PERMISSION_RESULT, and isSustainable reports true in the meantime. When the result
 * arrives, it saves only if the request code matches and access is now granted, then closes and
 * clears the flag. onDestroy deletes the temporary export files.
 */
package info.evravo.android.amedes.app.ctrl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.common.util.ImageExportUtil;
import info.evravo.android.chocochip.ctrl.DialogControllerBase;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.PermissionUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MapImageActionListController extends DialogControllerBase {
	private static final String IMAGE_FILE_EXT = ".png";
	private static final String TMP_FILE_DATE_FORMAT = "yyyyMMddHHmmss";
	/**
	 * Compared in receiveMessage, so permission results from other requests never start a save.
	 */
	private static final int STORAGE_PERMISSION_REQUEST_CODE = 101;
	private String message;
	private Bitmap image;
	/**
	 * Set when a save has to wait for the storage permission and cleared when any permission
	 * result arrives; isSustainable returns it.
	 */
	private boolean isPermissionPending = false;

	@Override
	public void receiveMessage(GlobalMessageEnvelope message) {
		if (message.getGlobalMessageType().equals(AmedesGlobalMessageEnum.MAP_IMAGE_ACTION_LIST_KICKED)) {
			this.image = getMessageBodyAt(0, message, Bitmap.class);
			this.message = getMessageBodyAt(1, message, String.class);
			
			showActionList();
		} else if (message.getGlobalMessageType().equals(AmedesGlobalMessageEnum.ON_REQUEST_PERMISSION_RESULT)) {
			// The dialog closes and the flag is cleared after any permission result, whatever its
			// code or outcome.
			if (getMessageBodyAt(0, message, Integer.class) == STORAGE_PERMISSION_REQUEST_CODE
					&& PermissionUtil.canAccessExternalSd(getContext())) {
				save();
			}

			close();
			isPermissionPending = false;
		}
	}
	
	@Override
	public boolean isSustainable() {
		return isPermissionPending;
	}

	private void showActionList() {
		ListView view = findViewById(R.id.mapImageActionList, ListView.class);
		view.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, getStringArray(R.array.mapImageActionList)));
		view.setBackgroundColor(Color.DKGRAY);
		
		show();
		
		// Checked after show; when the root view's parent is a ViewGroup its padding is set to
		// zero.
		if (getRootView().getParent()!=null && getRootView().getParent() instanceof ViewGroup) {
			((ViewGroup)getRootView().getParent()).setPadding(0, 0, 0, 0);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		ImageExportUtil.deleteTempFiles(getContext());
	}
	
	/**
	 * Gives a 14-digit timestamp with seconds resolution followed by .png, so two calls in the
	 * same second give the same name.
	 */
	private String createFileName() {
		SimpleDateFormat sdf = new SimpleDateFormat(MapImageActionListController.TMP_FILE_DATE_FORMAT);		
		return sdf.format(new Date()) + IMAGE_FILE_EXT;
	}
	
	public void onMapImageActionListItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Position 0 sends and position 1 saves, each followed by close; any other position does
		// nothing.
		switch (pos) {
		case 0:
			send();
			close();
			break;
		case 1:
			save();
			close();
			break;
		}
	}
	
	private void send() {
		// A null image makes both send and save do nothing.
		if (image!=null) {
			ImageExportUtil.shareImage(image, message, getContext());
		}
	}
	
	private void save() {
		if (image!=null) {
			if (PermissionUtil.canAccessExternalSd(getContext())) {
				// The save is posted with the bitmap held at this moment.
				post(new SaveRunnable(image));
			} else {
				isPermissionPending = true;
				PermissionUtil.requestStoragePermission(getActivity(), STORAGE_PERMISSION_REQUEST_CODE);
			}
		}
	}

	@Override
	protected int getRootViewId() {
		return R.layout.map_image_action_list_view;
	}
	
	private class SaveRunnable implements Runnable {
		/**
		 * Holds its own reference, so a later MAP_IMAGE_ACTION_LIST_KICKED that replaces the outer
		 * field does not change what this save writes.
		 */
		private Bitmap image;
		
		public SaveRunnable(Bitmap image) {
			this.image = image;
		}
		
		@Override
		public void run() {
			ImageExportUtil.saveImage(image, getContext(), new ImageExportUtil.OnSaveImageListener() {
				@Override
				public void onSaved(File file) {
					// Only a successful save shows feedback; onCancel and onError show nothing.
					Toast.makeText(getContext(), R.string.map_image_action_list_save_image_succeeded, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancel() {
					// DO NOTHING
				}

				@Override
				public void onError(Exception e) {
				}
			});
		}
	}
}
