/*
 * Turns an activity result into a call on the callback given at construction: an OK result passes
 * on the URI read from the picker's picked-ringtone extra, and a cancelled result reports
 * cancellation.
 */
package info.evravo.android.chocochip.util.ringtonepicker;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import info.evravo.android.chocochip.base.IActivityResultHandler;

class RingtonePickerResultHandler implements IActivityResultHandler {

	private IRingtonePickeCallback callback;

	public RingtonePickerResultHandler(IRingtonePickeCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 5: RingtonePickerUtil が使用するリクエストコード
		if (requestCode == 5) {

			// Result codes other than OK and CANCELED, and any request code other than 5, produce
			// no callback at all.
			if (resultCode == Activity.RESULT_OK) {
				// ユーザが「OK」した場合
				Uri uri = (Uri) data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				callback.onRingtonePicked(uri);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// ユーザがキャンセルした場合
				callback.onRingtonePickCancel();
			}
		}
	}

}
