/*
 * Shows a full-screen landscape camera preview and lets the user shoot, cancel, or pick a picture
 * size from the sizes the camera supports, then returns the raw and JPEG picture data with the
 * picture width and height as a RESULT_OK intent. On creation it makes itself the shared context's
 * current activity, remembers the previous one, and puts that one back on destroy. Each of the two
 * picture callbacks stores its data, sets its own done flag and calls a shared check. That check
 * finishes the activity only once both flags are set, so the order in which the callbacks arrive
 * does not matter.
 */
package info.evravo.android.chocochip.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.evravo.android.chocochip.ctx.ChocoChipContext;
import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.rsc.StringsBase;
import info.evravo.android.chocochip.rsc.StringsEnum;
import info.evravo.android.chocochip.rsc.StringsHolder;
import info.evravo.android.chocochip.util.AssertUtil;
import info.evravo.android.chocochip.view.CameraPreviewView;
import info.evravo.android.chocochip.view.DialogUtil;

/**
 * カメラ撮影画面。
 * <p>
 * RawデータとJpegデータの両方が揃った時点で結果を返して終了する。
 */
public class CameraActivity extends Activity {
    /**
     * Menu item ids; onOptionsItemSelected switches on these same values.
     */
    private static final int MENU_SHUTTER = 0;
    private static final int MENU_CANCEL = 1;
    private static final int MENU_SETTING = 2;

    private CameraPreviewView cameraView;

    /**
     * Activity that the shared context held before this one was created; onDestroy puts it back so
     * the context points at the caller again.
     */
    private Activity callerActivity;

    private TextView sizeTextView;

    /**
     * Filled by the callbacks. Readiness is decided by the done flags, not by these fields, so a
     * callback that delivers null data still counts as done.
     */
    private byte[] rawData = null;

    private byte[] jpegData = null;

    /**
     * Set once each callback has fired; both must be true before a result is returned.
     */
    private boolean rawCallbackDone = false;

    private boolean jpegCallbackDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ChocoChipContext ctx = GlobalContextHolder.getInstance().getChocochipContext();
        callerActivity = ctx.getActivity();
        // From here until onDestroy, the shared context treats the camera screen as the current
        // activity.
        ctx.setActivity(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView, which is called at the end of
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The same text view is given to the preview view and added to the frame layout below.
        sizeTextView = new TextView(this);

        // The preview view receives both picture callbacks; they are the only way a picture result
        // gets back to this activity.
        cameraView = new CameraPreviewView(this, new RawDataCallback(), new JpegCallback(), sizeTextView);

        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.addView(cameraView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // A FrameLayout stacks its children, so sizeTextView, added second, is drawn over the
        // preview.
        final FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(linearLayout);
        frameLayout.addView(sizeTextView);

        setContentView(frameLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalContextHolder.getInstance().getChocochipContext().setActivity(callerActivity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final StringsBase strings = StringsHolder.getInstance().getStrings();
        // The order values 0, 1 and 2 keep shutter, cancel and size-setting in that order in the
        // menu.
        menu.add(Menu.NONE, MENU_SHUTTER, Menu.NONE, strings.getString(StringsEnum.CAMERA_SHUTTER)).setIcon(android.R.drawable.ic_menu_camera);
        menu.add(Menu.NONE, MENU_CANCEL, 1, android.R.string.cancel).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        menu.add(Menu.NONE, MENU_SETTING, 2, strings.getString(StringsEnum.CAMERA_CHANGE_SIZE)).setIcon(android.R.drawable.ic_menu_manage);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SHUTTER:
                // Shooting is asynchronous; the result comes back later through RawDataCallback
                // and JpegCallback.
                cameraView.doFocusAndShoot();
                break;
            case MENU_CANCEL:
                finish();
                break;
            case MENU_SETTING:
                final StringsBase strings = StringsHolder.getInstance().getStrings();
                // The same array builds the labels and serves the click handler, so the dialog's
                // "which" index maps directly to a size.
                final Camera.Size[] sizes = getCameraAvailableSizes();

                DialogUtil.showSingleChoiceDialog(
                    strings.getString(StringsEnum.CAMERA_CHANGE_SIZE),
                    toString(sizes),
                    getSelectedSizeIndex(sizes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The chosen width and height are passed to the preview view, which
                            // applies the new picture size.
                            cameraView.setCameraSize(sizes[which].width, sizes[which].height);
                        }
                    }
                );
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one "widthxheight" label per size, for example 640 and 480 give "640x480".
     */
    private String[] toString(Camera.Size[] sizes) {
        String[] strings = new String[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            strings[i] = sizes[i].width + "x" + sizes[i].height;
        }
        return strings;
    }

    /**
     * Returns the index of the camera's current picture size in the list, or 0 when no entry
     * matches its width and height.
     */
    private int getSelectedSizeIndex(Camera.Size[] sizes) {
        final Camera camera = cameraView.getCamera();
        AssertUtil.checkNotNull(camera);
        final Camera.Size currentSize = camera.getParameters().getPictureSize();

        int selectedIndex = 0;
        for (int i = 0; i < sizes.length; i++) {
            if (sizes[i].width == currentSize.width && sizes[i].height == currentSize.height) {
                selectedIndex = i;
                break;
            }
        }
        return selectedIndex;
    }

    private Camera.Size[] getCameraAvailableSizes() {
        final Camera camera = cameraView.getCamera();
        AssertUtil.checkNotNull(camera);
        final Camera.Parameters params = camera.getParameters();
        // The supported-size list is copied into an array so the dialog can index it.
        return params.getSupportedPictureSizes().toArray(new Camera.Size[0]);
    }

    /**
     * Called by both callbacks and does nothing until both have fired. The width and height come
     * from the camera parameters at the moment the second callback runs.
     */
    private void doReturnResultIfReady(Camera camera) {
        if (rawCallbackDone && jpegCallbackDone) {
            final Camera.Parameters parameters = camera.getParameters();

            final Intent intent = new Intent();
            // The caller must read these exact extra keys.
            intent.putExtra("android.chocochip.camera.result.rawData", rawData);
            intent.putExtra("android.chocochip.camera.result.jpegData", jpegData);
            intent.putExtra("android.chocochip.camera.result.width", parameters.getPictureSize().width);
            intent.putExtra("android.chocochip.camera.result.height", parameters.getPictureSize().height);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private class RawDataCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            rawData = data;
            rawCallbackDone = true;
            doReturnResultIfReady(camera);
        }
    }

    private class JpegCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            jpegData = data;
            jpegCallbackDone = true;
            doReturnResultIfReady(camera);
        }
    }
}
