/*
 * Camera preview surface that opens a Camera when its surface is created and releases it when the
 * surface is destroyed. On creation it picks a picture size (640x480 if supported, else the first
 * supported size), sets the preview and picture to that size, sizes itself to the display height
 * at that aspect ratio, and attaches the preview. surfaceChanged restarts the preview, applying
 * the surface format only if the camera supports it. Lifting a finger focuses and then shoots, the
 * camera key shoots and the focus key focuses. Raw and JPEG data go to the callbacks given to the
 * constructor. If the camera cannot be opened, an error is shown and the host activity is
 * finished.
 */
package info.evravo.android.chocochip.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.evravo.android.chocochip.rsc.StringsEnum;
import info.evravo.android.chocochip.rsc.StringsHolder;
import info.evravo.android.chocochip.util.DisplayMetricsUtil;
import info.evravo.android.chocochip.util.ErrorHandler;
import info.evravo.android.chocochip.util.LogUtil;
import info.evravo.android.chocochip.util.ReflectionUtil;

import java.io.IOException;
import java.util.List;

public class CameraPreviewView extends SurfaceView implements
                                                   SurfaceHolder.Callback {

    private class CameraShutterCallback implements Camera.ShutterCallback {

        @Override
        public void onShutter() {
            // There is nothing to do.
        }
    }


    /**
     * Forwards raw data to the constructor's raw callback, which may be null, in which case the
     * data is dropped.
     */
    private class RawPictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(final byte[] rawData, final Camera camera) {
            if (rawDataPictureCallback != null) {
                rawDataPictureCallback.onPictureTaken(rawData, camera);
            }
        }
    }


    /**
     * Forwards JPEG data to the constructor's JPEG callback, which may be null, in which case the
     * data is dropped.
     */
    private class JpegPictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(final byte[] jpegData, final Camera camera) {
            if (jpegDataPictureCallback != null) {
                jpegDataPictureCallback.onPictureTaken(jpegData, camera);
            }
        }
    }


    /**
     * Target picture size, and also the size built when the camera lists no supported sizes.
     */
    private static final int PICTURE_DEFAULT_WIDTH = 640;
    private static final int PICTURE_DEFAULT_HEIGHT = 480;

    private SurfaceHolder holder;
    private Activity activity;
    private Camera camera;
    private Camera.PictureCallback rawDataPictureCallback;
    private Camera.PictureCallback jpegDataPictureCallback;
    /**
     * Set by the first doShoot and never reset in this class, so the camera key shoots only once
     * per view; touch and direct calls are not limited.
     */
    private boolean shoot = false;

    private TextView sizeTextView;

    /**
     * Constructor
     *
     * @param context
     *            Activity hosting this view
     * @param rawDataPictureCallback
     *            Callback when capturing raw image data
     * @param jpegDataPictureCallback
     *            Callback when capturing JPEG image data
     * @param sizeTextView
     *            TextView showing the camera size
     */
    public CameraPreviewView(Context context,
                             Camera.PictureCallback rawDataPictureCallback,
                             Camera.PictureCallback jpegDataPictureCallback, TextView sizeTextView) {
        super(context);
        // The activity is used only to finish the host when the camera fails to start.
        this.activity = ReflectionUtil.cast(context, Activity.class);
        this.rawDataPictureCallback = rawDataPictureCallback;
        this.jpegDataPictureCallback = jpegDataPictureCallback;
        this.sizeTextView = sizeTextView;

        // Install a SurfaceHolder.Callback such that we will be notified when
        // the underlying surface is created and destroyed.
        holder = getHolder();
        holder.addCallback(this);
        // Push buffers were needed for camera preview surfaces on early Android versions; later
        // versions ignore this setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Need to get the focus
        setFocusable(true);
        // Focus is needed to receive the camera and focus key events handled in onKeyDown.
        requestFocus();
        setFocusableInTouchMode(true);
    }


    /**
     * Camera control object used as a proxy to Camera
     */
    public Camera getCamera() {
        // Null until surfaceCreated succeeds, and it stays null if opening the camera failed.
        return camera;
    }


    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        try {
            // Any failure from here on, including inside setCameraSize, releases a partly opened
            // camera, reports the error and finishes the activity.
            camera = Camera.open();
            setCameraSize(PICTURE_DEFAULT_WIDTH, PICTURE_DEFAULT_HEIGHT);
        } catch (Throwable t) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            ErrorHandler.handleError(
                    getContext(),
                    StringsHolder.getInstance().getStrings()
                                 .getString(StringsEnum.CAMERA_LAUNCH_FAIL));
            LogUtil.e(t);
            activity.finish();
            return;
        }

        try {
            camera.setPreviewDisplay(this.holder);
        } catch (final IOException e) {
            camera.release();
            ErrorHandler.handleError(
                    getContext(),
                    StringsHolder.getInstance().getStrings()
                                 .getString(StringsEnum.CAMERA_LAUNCH_FAIL));
            LogUtil.e(e);
            activity.finish();
            return;
        }
    }


    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format,
                               final int w, final int h) {
        // A null camera means opening it failed in surfaceCreated, so there is no preview to
        // restart.
        if (camera == null) {
            // preview failure
            return;
        }
        // The preview is stopped before its parameters change and restarted after them.
        camera.stopPreview();

        // The setting of the preview image format
        setPictureFormat(format);

        Camera.Parameters parameters = camera.getParameters();

        camera.setParameters(parameters);
        camera.startPreview();
    }


    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        // The preview is stopped before the camera is released, so that the camera is free for
        // other users.
        camera.stopPreview();
        camera.release();
    }


    /**
     * Sets the preview format only when the surface's format is one of the supported preview
     * formats. Otherwise the format is left unchanged. Errors are printed and swallowed so that
     * the preview still starts.
     */
    private void setPictureFormat(final int format) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<Integer> supportedFormats = parameters.getSupportedPreviewFormats();
            if (null != supportedFormats) {
                for (final int supFormat : supportedFormats) {
                    if (supFormat == format) {
                        parameters.setPreviewFormat(format);
                        camera.setParameters(parameters);
                        return;
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Get size object suitable for defaultResolutionWidth and defolutHeight.
     * Falls back to the first supported size, or the default size.
     *
     * @param defaultResolutionWidth
     *            a rough width
     * @param defolutHeight
     *            a rough height
     * @return a size object suitable for defaultResolutionWidth and
     *         defolutHeight
     */
    private Camera.Size getSuitableSize(final int defaultResolutionWidth,
                                        final int defolutHeight) {
        List<Camera.Size> sizes = camera.getParameters()
                                        .getSupportedPictureSizes();

        Camera.Size suitableSize = null;

        if (sizes != null) {
            if (0 < sizes.size()) {
                for (final Camera.Size size : sizes) {
                    // No break, so if a size were listed twice the last match would win. Asked for
                    // 640x480 with sizes [1280x720, 640x480], this returns 640x480; with
                    // [1280x720, 800x600] it falls back to 1280x720.
                    if (size.width == defaultResolutionWidth
                        && size.height == defolutHeight) {
                        suitableSize = size;
                    }
                }
            }
        }
        if (suitableSize == null) {
            if (sizes != null && 0 < sizes.size()) {
                suitableSize = sizes.get(0);
            } else {
                // Size is an inner class of Camera, so it needs an enclosing camera instance.
                suitableSize = camera.new Size(PICTURE_DEFAULT_WIDTH,
                        PICTURE_DEFAULT_HEIGHT);
            }
        }

        return suitableSize;
    }


    /**
     * Set camera size suitable for defaultWidth and defaultHeight
     *
     * @param defaultWidth
     *            a rough width
     * @param defaultHeight
     *            a rough height
     */
    public void setCameraSize(final int defaultWidth, final int defaultHeight) {
        final Camera.Parameters parameters = camera.getParameters();
        Camera.Size suitableSize = getSuitableSize(defaultWidth, defaultHeight);

        if (suitableSize != null) {
            // Preview and picture use the same size, so what is shown has the aspect ratio of the
            // picture taken.
            parameters.setPreviewSize(suitableSize.width, suitableSize.height);
            parameters.setPictureSize(suitableSize.width, suitableSize.height);
            camera.setParameters(parameters);
            adjustSizeToPreview(suitableSize);
        }
    }


    private void adjustSizeToPreview(Camera.Size size) {
        final DisplayMetrics metrics = DisplayMetricsUtil.getDisplayMetrics();
        // The height fills the display and the width keeps the picture's aspect ratio: 640x480 on
        // a display 720 pixels high gives a width of 640 * 720 / 480 = 960. Multiplying before
        // dividing keeps the integer result exact.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                size.width * metrics.heightPixels / size.height,
                metrics.heightPixels);
        setLayoutParams(params);
        // Shows the chosen size, for example "640x480".
        sizeTextView.setText(size.width + "x" + size.height);
    }


    /**
     * Releasing a touch starts a focus-then-shoot; other touch events do not.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            doFocusAndShoot();
        }
        // Every event is consumed; returning false for the down event would mean the view stops
        // receiving the later events of that touch, including the up event that triggers shooting.
        return true;
    }


    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            // When you press the shutter button
            if (shoot == false) {
                doShoot();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS) {
            doFocus();
            return true;
        }
        // Other keys are not handled here.
        return false;
    }


    public void doFocus() {
        if (camera != null) {
            camera.autoFocus(new Camera.AutoFocusCallback() {

                @Override
                public void onAutoFocus(final boolean success, final Camera camera) {
                    // noop
                }
            });
        }
    }


    public void doShoot() {
        if (camera != null) {
            shoot = true;
            camera.takePicture(new CameraShutterCallback(), new RawPictureCallback(),
                    new JpegPictureCallback());
        }
    }


    /**
     * Does not check or set the shoot flag.
     */
    public void doFocusAndShoot() {
        if (camera != null) {
            camera.autoFocus(new Camera.AutoFocusCallback() {

                @Override
                public void onAutoFocus(final boolean success, final Camera camera) {
                    // Shoots whether or not focusing succeeded.
                    CameraPreviewView.this.camera.takePicture(new CameraShutterCallback(),
                            new RawPictureCallback(), new JpegPictureCallback());
                }
            });
        }
    }
}
