/*
 * Shows this dialog with its title when a NO_SUPPORTED_AREA_DIALOG_KICKED message arrives, unless
 * it is already open. A static flag records whether it is open, and both the OK button and the
 * Back key clear that flag and close the dialog.
 */
package info.evravo.android.amedes.app.ctrl;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.chocochip.ctrl.DialogControllerBase;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;

public class NoSupportedAreaDialogController extends DialogControllerBase {

	/**
	 * Static, so one flag is shared by every instance. It stops a repeated kick message from
	 * showing a second dialog.
	 */
	private static boolean opening = false;

	@Override
	protected int getRootViewId() {
		return R.layout.no_supported_area_dialog;
	}

	@Override
	public void receiveMessage(GlobalMessageEnvelope message) {
		if (message.getGlobalMessageType().equals(AmedesGlobalMessageEnum.NO_SUPPORTED_AREA_DIALOG_KICKED) && !opening) {
			setTitle(R.string.no_supported_area_dialog_title);
			show();
			opening = true;
		}
	}

	public void onNoSupportedAreaOkButtonClick(View view) {
		opening = false;
		close();
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the key-down of Back is consumed by returning true. The key-up and all other keys
		// return false, so normal handling goes on.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				opening = false;
				close();
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
