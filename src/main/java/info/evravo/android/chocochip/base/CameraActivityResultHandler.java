/*
 * Turns the result of the camera activity into a PictureResult and reports it to a caller-supplied
 * callback. It forwards a successful capture to onPictureTaken and a cancel to onCanceled. Results
 * for any other request code are ignored.
 */
package info.evravo.android.chocochip.base;

import static info.evravo.android.chocochip.constant.ChocoChipConstants.CAMERA_ACTIVITY_REQUEST_CODE;
import static info.evravo.android.chocochip.constant.ChocoChipConstants.INTENT_EXTEA_CAMERA_RESULT_HEIGHT;
import static info.evravo.android.chocochip.constant.ChocoChipConstants.INTENT_EXTEA_CAMERA_RESULT_JPEG_DATA;
import static info.evravo.android.chocochip.constant.ChocoChipConstants.INTENT_EXTEA_CAMERA_RESULT_RAW_DATA;
import static info.evravo.android.chocochip.constant.ChocoChipConstants.INTENT_EXTEA_CAMERA_RESULT_WIDTH;

import android.app.Activity;
import android.content.Intent;

import info.evravo.android.chocochip.util.camera.IPictureCallback;
import info.evravo.android.chocochip.util.camera.PictureResult;

public class CameraActivityResultHandler implements IActivityResultHandler {
    private IPictureCallback userCallback;

    public CameraActivityResultHandler(IPictureCallback userCallback) {
        this.userCallback = userCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns early so the handler can see results meant for other request codes without
        // acting on them.
        if (requestCode != CAMERA_ACTIVITY_REQUEST_CODE) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            // Missing byte-array extras come back as null, and missing width or height default to
            // 0, so the PictureResult can hold empty values.
            PictureResult pictureResult =
                    new PictureResult(
                            data.getByteArrayExtra(INTENT_EXTEA_CAMERA_RESULT_RAW_DATA),
                            data.getByteArrayExtra(INTENT_EXTEA_CAMERA_RESULT_JPEG_DATA),
                            data.getIntExtra(INTENT_EXTEA_CAMERA_RESULT_WIDTH, 0),
                            data.getIntExtra(INTENT_EXTEA_CAMERA_RESULT_HEIGHT, 0));
            // A null callback is allowed, and the result is then dropped.
            if (userCallback != null) {
                userCallback.onPictureTaken(pictureResult);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (userCallback != null) {
                userCallback.onCanceled();
            }
        }
    }
}
