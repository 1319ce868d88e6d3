/*
 * Starts CameraActivity for a result and registers a CameraActivityResultHandler wrapping the
 * caller's callback under the shared camera request code, using the activity and handler map held
 * by the global ChocoChip context.
 */
package info.evravo.android.chocochip.util.camera;

import android.app.Activity;
import android.content.Intent;

import info.evravo.android.chocochip.activity.CameraActivity;
import info.evravo.android.chocochip.base.CameraActivityResultHandler;
import info.evravo.android.chocochip.constant.ChocoChipConstants;
import info.evravo.android.chocochip.ctx.ChocoChipContext;
import info.evravo.android.chocochip.ctx.GlobalContextHolder;

public class CameraUtil {

	public static void takePicture(IPictureCallback pictureCallback){
		ChocoChipContext chocochipContext = GlobalContextHolder.getInstance().getChocochipContext();
		// The handler is registered before the activity starts, so it is already in place when the
		// result comes back.
		chocochipContext.getActivityResultHandlerMap().put(ChocoChipConstants.CAMERA_ACTIVITY_REQUEST_CODE, new CameraActivityResultHandler(pictureCallback));
		
		Activity activity = chocochipContext.getActivity();
		Intent intent = new Intent(activity, CameraActivity.class);
		activity.startActivityForResult(intent, ChocoChipConstants.CAMERA_ACTIVITY_REQUEST_CODE);
	}
	
}
