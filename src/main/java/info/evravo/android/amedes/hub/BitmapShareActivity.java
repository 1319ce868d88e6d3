package info.evravo.android.amedes.hub;

import android.graphics.Bitmap;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.common.util.ImageExportUtil;

/**
 * Activity running just after bitmap of widget image is saved to application temporary directory.<br>
 * After play with the image, need to call {@link ImageExportUtil#deleteTempFiles(Context)}
 * to delete temporary files.
 *
 */
public class BitmapShareActivity extends BitmapActivityBase {

    @Override
    protected void processBitmap(Bitmap image) {
        // Passes an empty string as the second argument. The activity finishes as soon as the call
        // returns.
        ImageExportUtil.shareImage(image, "", this);
        finish();
    }

    @Override
    protected String getAction() {
        return "info.evravo.android.amedes.hub.BitmapShareActivity.launch";
    }
    
    @Override
    protected int getErrorDialogMessage() {
        return R.string.share_widget_image_error_message;
    }

    @Override
    protected int getErrorDialogTitle() {
        return R.string.share_widget_image_error_title;
    }
    
}
