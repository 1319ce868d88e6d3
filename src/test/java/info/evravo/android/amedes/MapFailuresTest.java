package info.evravo.android.amedes;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import info.evravo.android.chocochip.ctrl.IController;
import info.evravo.android.chocochip.ctx.GlobalContextHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The maps after a failed request to the data server, used as usual from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MapFailuresTest {
    @After
    public void tearDown() throws Exception {
        AppHost.server().clearFailures();
    }

    @Test
    public void aNowcastMapWithoutItsFrameList() throws Exception {
        final AmedesActivity activity = startAtDevice();
        AppHost.server().fail("/bosai/jmatile/data/nowc/targetTimes_N3.json", 500);
        view(R.id.moveToThunderMapButton).performClick();
        AppHost.settle();
        assertEquals(activity.getString(R.string.thunder_map_get_url_failure), errorShown());

        // Animate has no frames to show: nothing starts and the box unticks.
        final CheckBox animate = activity.findViewById(R.id.immediateForecastMapAnimationCheckBox);
        animate.performClick();
        AppHost.settle();
        assertFalse(animate.isChecked());

        // A tap on the map with no image opens no full screen.
        activity.findViewById(R.id.immediateForecastMapImageView).performClick();
        AppHost.settle();
        assertNull(activity.findViewById(R.id.fullscreenMapViewImage));
    }

    @Test
    public void thePastMapAfterAFailedFrame() throws Exception {
        final AmedesActivity activity = startAtDevice();
        AppHost.server().fail("/bosai/jmatile/data/map/none/none/none/surf/mask/", 500);
        view(R.id.moveToPastRainfallAreaMapButton).performClick();
        AppHost.settle();
        assertEquals(activity.getString(R.string.past_rainfall_area_map_error_get_image_failed), errorShown());

        // A tap on the map with no image opens no full screen.
        final View map = activity.findViewById(R.id.pastRainfallAreaMapImageView);
        final long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, 160, 100, 0));
        AppHost.settle();
        assertNull(activity.findViewById(R.id.fullscreenMapViewImage));

        // Backward stops at the frame that fails, with the zoom buttons back.
        activity.findViewById(R.id.backwardButton).performClick();
        AppHost.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pastRainfallAreaMapZoomInButton).getVisibility());
    }

    private static AmedesActivity startAtDevice() throws Exception {
        AppHost.server();
        AppHost.grantPermissions();
        AppHost.setGpsFixAtDevice();
        return AppHost.launch().get();
    }

    private static String errorShown() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A view of any live screen or pane, found through the app's controllers. */
    private static View view(int id) {
        for (IController controller : GlobalContextHolder.getInstance().getChocochipContext()
                .getGlobalMessageHandler().getActiveControllers()) {
            if (controller.getRootView() != null && controller.getRootView().findViewById(id) != null) {
                return controller.getRootView().findViewById(id);
            }
        }
        throw new AssertionError("no view " + id);
    }
}
