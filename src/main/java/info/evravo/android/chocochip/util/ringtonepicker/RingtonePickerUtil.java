package info.evravo.android.chocochip.util.ringtonepicker;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import info.evravo.android.chocochip.constant.ChocoChipConstants;
import info.evravo.android.chocochip.ctx.ChocoChipContext;
import info.evravo.android.chocochip.ctx.GlobalContextHolder;

public class RingtonePickerUtil {

	public static void openRingtonePicker(IRingtonePickeCallback callback) {
		openRingtonePicker(callback, null);
	}

	/**
	 * Putting the handler under the picker's request code replaces any earlier one, so only the latest callback hears
	 * the result. It is registered before the picker starts so that it is in place when the result
	 * comes back.
	 */
	public static void openRingtonePicker(IRingtonePickeCallback callback,
			Uri uri) {
		ChocoChipContext ctx = GlobalContextHolder.getInstance()
				.getChocochipContext();
		ctx.getActivityResultHandlerMap().put(ChocoChipConstants.RINGTONE_PICKER_ACTIVITY_REQUEST_CODE,
				new RingtonePickerResultHandler(callback));
		openRingtonePicker(ctx.getActivity(), uri);
	}

	public static void openRingtonePicker(Activity activity) {
		openRingtonePicker(activity, ChocoChipConstants.RINGTONE_PICKER_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * With a request code other than RINGTONE_PICKER_ACTIVITY_REQUEST_CODE, the result is not delivered to a handler registered by the
	 * callback overload.
	 */
	public static void openRingtonePicker(Activity activity, int requestCode) {
		openRingtonePicker(activity, requestCode, null);
	}

	public static void openRingtonePicker(Activity activity, Uri uri) {
		openRingtonePicker(activity, ChocoChipConstants.RINGTONE_PICKER_ACTIVITY_REQUEST_CODE, uri);
	}

	public static void openRingtonePicker(Activity activity, int requestCode,
			Uri uri) {
		Intent intent = createIntent(uri);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The list offers every ringtone type, plus the default and silent entries.
	 */
	private static Intent createIntent(Uri uri) {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

		// 表示するリストの種類（すべて）
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_ALL);

		// 「デフォルトの音」をリストに含める
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);

		// 「無音」をリストに含める
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);

		// 選択済みにするアイテム
		if (uri != null) {
			// Without an existing URI, the picker opens with nothing preselected.
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
		}

		return intent;
	}

}
