/*
 * Checks and requests runtime permissions. Checks report whether every given permission is
 * granted. Requests are passed to the platform, and their results come back through the activity's
 * permission-result callback with the given request code.
 */
package info.evravo.android.chocochip.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;

public class PermissionUtil {

    public static boolean checkPermission(String... permissions) {
        Context context = GlobalContextHolder.getInstance().getChocochipContext().getContext();
        return checkPermission(context, permissions);
    }

    /**
     * The loop ANDs the results, so a single denial makes the result false and later checks are
     * skipped. An empty permission list returns true.
     */
    public static boolean checkPermission(Context context, String... permissions) {
        boolean granted = true;
        for(String permission : permissions) {
            granted = granted && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    public static void requestPermission(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Returns true when the write permission is already granted or the device is below API 23 (M).
     * Otherwise it asks for both storage permissions and returns false, and the outcome arrives
     * later under requestCodeStorage.
     */
    public static boolean requestStoragePermission(Activity activity, int requestCodeStorage) {
        boolean hasStoragePermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !canAccessExternalSd(activity)) {
            hasStoragePermission = false;

            activity.requestPermissions(EXTERNAL_PERMS,
                    requestCodeStorage);
        }
        return hasStoragePermission;
    }

    /**
     * Entry 0 is the write permission, and it is the only entry canAccessExternalSd checks.
     */
    public final static String[] EXTERNAL_PERMS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE };

    /*
     * check if app can write into external storage
     */
    public static boolean canAccessExternalSd(Context context) {
        return (hasStoragePermission(EXTERNAL_PERMS[0], context));
    }

    private static boolean hasStoragePermission(String perm, Context context) {
        return (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED);
    }
}
