/*
 * Saves the decoded widget bitmap through ImageExportUtil, first requesting storage permission
 * when external storage cannot be accessed. While the request is pending, the bitmap is parked in
 * a field and handed back to processBitmap when the result arrives. A grant retries the save and a
 * refusal finishes. On save, success shows a toast, an error opens the base error dialog, and a
 * cancellation just finishes; each path cleans up the temporary files.
 */
package info.evravo.android.amedes.hub;

import android.graphics.Bitmap;
import android.widget.Toast;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.common.util.ImageExportUtil;
import info.evravo.android.chocochip.util.PermissionUtil;

import java.io.File;

/**
 * Activity running just after bitmap of widget image is saved to application temporary directory.<br>
 * After play with the image, need to call {@link ImageExportUtil#deleteTempFiles(Context)}
 * to delete temporary files. 
 *
 */
public class BitmapSaveActivity extends BitmapActivityBase {

    @Override
    protected void processBitmap(Bitmap image) {
        if (!PermissionUtil.canAccessExternalSd(this)) {
            // The bitmap is kept so onRequestPermissionsResult can retry with it, since the
            // permission result arrives asynchronously.
            this.image = image;
            PermissionUtil.requestStoragePermission(this, STORAGE_PERMISSION_REQUEST_CODE);
            return;
        }

        ImageExportUtil.saveImage(image, this, new ImageExportUtil.OnSaveImageListener() {
            @Override
            public void onSaved(File file) {
                Toast.makeText(BitmapSaveActivity.this, R.string.save_widget_image_success_message,
                        Toast.LENGTH_LONG).show();
                doFinish();
            }

            @Override
            public void onError(Exception e) {
                errorFinish(e);
            }

            @Override
            public void onCancel() {
                doFinish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Access is checked again with canAccessExternalSd rather than by reading grantResults.
        // Results for any other request code are ignored.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE && PermissionUtil.canAccessExternalSd(this)) {
            processBitmap(image);
        } else if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            doFinish();
        }
    }

    @Override
    protected String getAction() {
        return "info.evravo.android.amedes.hub.BitmapSaveActivity.launch";
    }
    
    @Override
    protected int getErrorDialogMessage() {
        return R.string.save_widget_image_error_message;
    }

    @Override
    protected int getErrorDialogTitle() {
        return R.string.save_widget_image_error_title;
    }

    private Bitmap image;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1;
}
