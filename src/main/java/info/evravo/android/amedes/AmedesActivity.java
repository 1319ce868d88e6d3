/*
 * Sets up the app's main screen on top of ChocoChipActivity. It supplies the icon, resource class,
 * start-up and permission-result messages, message router and the location permissions to request.
 * On newer Android it also asks for notification permission itself and keeps that result away from
 * the base class's permission handling.
 */
package info.evravo.android.amedes;

import android.Manifest;
import android.os.Bundle;

import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.app.ctrl.msg.AmedesMessageRouter;
import info.evravo.android.chocochip.activity.ChocoChipActivity;
import info.evravo.android.chocochip.msg.IGlobalMessageRouter;
import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;
import info.evravo.android.chocochip.util.CompatUtil;
import info.evravo.android.chocochip.util.PermissionUtil;

public class AmedesActivity extends ChocoChipActivity {
    @Override
    public int getAppbarIcon() {
        return R.drawable.ic_amedes_launcher;
    }

    @Override
    protected Class<?> getRClass() {
        return R.class;
    }

    @Override
    protected IGlobalMessageTypeEnum getStartUpMessage() {
        return AmedesGlobalMessageEnum.APPLICATION_STARTED;
    }

    @Override
    protected IGlobalMessageTypeEnum getOnRequestPermissionResultMessage() {
        return AmedesGlobalMessageEnum.ON_REQUEST_PERMISSION_RESULT;
    }

    @Override
    protected IGlobalMessageRouter getMessageRouter() {
        return new AmedesMessageRouter();
    }

    @Override
    protected String[] getRequestedPermissions() {
        // Background location is a separate permission from Android 10 on, so it is listed only
        // there.
        if (CompatUtil.isAndroid10OrLater()) {
            return new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
            };
        } else {
            return new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }
    }

    /**
     * Request code for the notification permission request; onRequestPermissionsResult uses it to
     * pick out that result.
     */
    private static final int PERMISSION_REQUEST_CODE_NOTIFICATION_POST = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Posting notifications needs a runtime grant from Android 13 on; earlier versions skip
        // the request.
        if (CompatUtil.isAndroid13OrLater()) {
            PermissionUtil.requestPermission(this, PERMISSION_REQUEST_CODE_NOTIFICATION_POST,
                    Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Returns before calling super, so the base class sees only results for other request
            // codes.
            case PERMISSION_REQUEST_CODE_NOTIFICATION_POST: {
                return;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected String getAdmobAppId() {
        return "ca-app-pub-0000000000000000~0000000000";
    }

    @Override
    protected int getPermissionRequestDialogMessage() {
        return R.string.permission_request_message;
    }

    @Override
    protected int getPermissionRequestDialogTitle() {
        return R.string.permission_request_title;
    }
}
