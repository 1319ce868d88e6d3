/*
 * Writes bitmaps as PNG files and builds ACTION_SEND intents to share them. saveImage lets the
 * user pick a path in a FileSelectorDialog and reports the outcome through OnSaveImageListener.
 * The share methods run createShareImageIntent, which calls saveToTmpFile, which calls
 * createTempFile. createTempFile wipes the app's cache subdirectory before making each new
 * timestamped file, so only the latest shared image stays on disk. Write failures are shown to the
 * user as a long Toast.
 */
package info.evravo.android.amedes.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import info.evravo.android.amedes.R;
import info.evravo.android.chocochip.util.FileUtil;
import info.evravo.android.chocochip.view.FileSelectorDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageExportUtil {

    /**
     * Prefix of temp file names, followed by the timestamp and ".png" from createFileName.
     */
    private static final String TMP_FILE_PREF = "pinpoint_rainfall_";
    /**
     * Timestamps have one-second resolution, so two names made within the same second are
     * identical.
     */
    private static final String TMP_FILE_DATE_FORMAT = "yyyyMMddHHmmss";
    private static final String TMP_DIR_NAME = "tmp";
    private static final String IMAGE_FILE_EXT = ".png";
    /**
     * Subdirectory of the external cache dir; deleteTempFiles removes it together with everything
     * under it.
     */
    private static final String APP_DIR_NAME = "info.evravo.android.amedes";

    public interface OnSaveImageListener {
        void onSaved(File file);
        void onCancel();
        void onError(Exception e);
    }

    public static void saveImage(final Bitmap image, final Context context) {
        // With no listener, a failure is reported only by the Toast.
        saveImage(image, context, null);
    }

    public static void saveImage(final Bitmap image, final Context context, final OnSaveImageListener listener) {
        // The proposed name is the timestamp plus ".png" without the temp prefix, and the dialog
        // starts at the external storage root.
        FileSelectorDialog fileSelector = new FileSelectorDialog(context, createFileName(), Environment.getExternalStorageDirectory().getAbsolutePath(), true);
        fileSelector.setOnFileSelectListener(new FileSelectorDialog.OnFileSelectListener() {
            @Override
            public void onFileSelect(File file) {
                try {
                    // A name without ".png" gets it appended, and the listener gets that file.
                    if (!file.getName().endsWith(IMAGE_FILE_EXT)) {
                        file = new File(file.getParentFile(), file.getName() + IMAGE_FILE_EXT);
                    }
                    saveImageToFile(image, file);
                    if (listener != null) {
                        listener.onSaved(file);
                    }
                } catch (IOException e) {
                    // The Toast is shown even when a listener is set, before onError runs.
                    error(R.string.map_image_action_list_save_image_failed, context);
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        fileSelector.show();
    }

    public static void shareImage(Bitmap image, String text, Context context) {
        Intent shareImageIntent = createShareImageIntent(image, text, context);
        // createShareImageIntent sets FLAG_ACTIVITY_NEW_TASK, so this works from a non-Activity
        // Context.
        context.startActivity(shareImageIntent);
    }

    public static void shareImageForResult(Bitmap image, String text, Activity activity, int requestCode) {
        Intent shareImageIntent = createShareImageIntent(image, text, activity);
        // Clears the NEW_TASK flag set by createShareImageIntent, because an activity started in a
        // new task returns a cancelled result at once instead of the real one.
        shareImageIntent.setFlags(shareImageIntent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(shareImageIntent, requestCode);
    }

    private static Intent createShareImageIntent(Bitmap image, String text, Context context) {
        Uri uri = saveToTmpFile(image, context);

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        intent.setType("image/png");
        // EXTRA_TEXT is the optional caller text plus a space, then the app's store page URL and a
        // hashtag of the app name.
        intent.putExtra(
                android.content.Intent.EXTRA_TEXT,
                (text != null ? (text + " ") : "") +
                        "https://play.google.com/store/apps/details?id=info.evravo.android.amedes" +
                        " #" + context.getResources().getString(R.string.app_name)
        );

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * 画像を一時ファイルとして保存して、そのURIを返す。
     */
    public static Uri saveToTmpFile(Bitmap image, Context context) {
        // createTempFile deletes earlier temp files first, so a URI returned by a previous call
        // points to a file that no longer exists.
        File file = createTempFile(context);
        try {
            saveImageToFile(image, file);
        } catch (IOException e) {
            error(R.string.map_image_action_list_create_tmp_file_failed, context);
        }

        // The authority "<package>.provider" has to match a FileProvider declared by the app whose
        // paths cover the external cache directory.
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
    }

    /**
     * 一時ファイルを削除する。
     */
    public static void deleteTempFiles(Context context) {
        File dir = new File(context.getExternalCacheDir(), APP_DIR_NAME);
        if (dir.exists()) {
            FileUtil.deleteDir(dir);
        }
    }

    private static File createTempFile(Context context) {
        deleteTempFiles(context);

        File dir = new File(context.getExternalCacheDir(), APP_DIR_NAME + File.separator + TMP_DIR_NAME);
        if (!dir.exists()) {
            // mkdirs creates both the app directory and "tmp", because deleteTempFiles has just
            // removed the app directory.
            dir.mkdirs();
        }
        // Example name: "pinpoint_rainfall_" followed by 14 timestamp digits and ".png".
        return new File(dir, TMP_FILE_PREF + createFileName());
    }

    private static String createFileName() {
        SimpleDateFormat formatter = new SimpleDateFormat(TMP_FILE_DATE_FORMAT);
        return formatter.format(new Date()) + IMAGE_FILE_EXT;
    }

    private static void saveImageToFile(Bitmap image, File f) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        // PNG is lossless, so the quality value 100 is ignored by compress.
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void error(int resId, Context context) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public interface OnShareImageListener {

        void onShared();

        void onCancel();

        void onError(Exception e);
    }
}
