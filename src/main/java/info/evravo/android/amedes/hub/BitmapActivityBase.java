/*
 * Base for short-lived activities that receive a content URI of a temporary widget bitmap, decode
 * it, and hand the bitmap to a subclass. The launching intent must carry the action string the
 * subclass returns from getAction(), or the activity closes at once. Subclasses end through
 * doFinish, which deletes the temporary files before closing. They can also end through
 * errorFinish, which shows an error dialog whose OK and cancel paths both reach doFinish.
 */
package info.evravo.android.amedes.hub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;

import info.evravo.android.amedes.common.util.ImageExportUtil;
import info.evravo.android.chocochip.view.DialogUtil;

import java.io.IOException;

/**
 * Activity running just after bitmap of widget image is saved to application temporary directory.<br>
 * After play with the image, need to call {@link ImageExportUtil#deleteTempFiles(Context)}
 * to delete temporary files.
 *
 */
public abstract class BitmapActivityBase extends Activity {

    @Override public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();

        // A subclass only accepts launches whose action matches its own getAction(). A save intent
        // delivered to the share activity, for example, is dropped here.
        if (intent == null || intent.getAction() == null || !intent.getAction().equals(getAction())) {
            finish();
            return;
        }

        Bundle extras = intent.getExtras();
        Uri sourceFileUri = (Uri) extras.get("info.evravo.amedes.extra.bitmap_tmp_file_uri");
        ContentResolver resolver = getContentResolver();
        try {
            // Decoding runs synchronously on the UI thread. An IOException while reading the URI
            // goes to the error dialog, and processBitmap is not called.
            Bitmap image = MediaStore.Images.Media.getBitmap(resolver, sourceFileUri);
            processBitmap(image);
        } catch (IOException e) {
            errorFinish(e);
        }
    }
    
    protected abstract String getAction();
    
    protected abstract void processBitmap(Bitmap image);
    
    protected void doFinish() {
        ImageExportUtil.deleteTempFiles(this);        
        finish();
    }
    
    protected void errorFinish(Exception e) {
        // The message resource is formatted with the exception's localized message as its format
        // argument.
        AlertDialog.Builder builder = DialogUtil.createMessageDialog(
                getString(getErrorDialogTitle()),
                getString(getErrorDialogMessage(), e.getLocalizedMessage()),
                this);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doFinish();
            }
        });

        // Cancelling the dialog bypasses the OK button, so this listener also goes through
        // doFinish and the temporary files are still deleted.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                doFinish();
            }
        });

        builder.show();        
    }

    protected abstract int getErrorDialogMessage();

    protected abstract int getErrorDialogTitle();
    
}
