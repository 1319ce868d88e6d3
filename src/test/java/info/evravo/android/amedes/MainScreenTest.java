/*
 * Robolectric tests that launch the main activity against the shared stub data server and check
 * what the main screen shows in rain, out of rain, and when one radar or forecast tile request
 * fails. They judge images by reading rendered pixels and judge labels by reading view texts. Each
 * test goes through start, which points the JVM at this sandbox's server, grants permissions, sets
 * a GPS fix and launches the activity. The controller it keeps lets tearDown end the activity's
 * lifecycle, and tearDown also clears any failures the test registered on the server. Colours are
 * compared by the centre pixel of a drawable or by scanning a bitmap for an exact ARGB value.
 */
package info.evravo.android.amedes;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import info.evravo.android.chocochip.view.DraggableImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen for the user's location, from the app's start, with the data server replacement and
 * stubs/scenario.json: a phone in Japanese, tall enough that all four panes are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ja-rJP-w411dp-h2000dp")
public class MainScreenTest {
    /** Colours of the base-map ground and of the 10-20 mm/h band (stubs/server), and of the marker. */
    private static final int GROUND = 0xFFE0E0E0, BAND_10_20 = 0xFF0041FF, MARKER = 0xFF000000;
    /**
     * Set by start and read by tearDown; it stays null if a test fails before launch, which is why
     * tearDown checks it.
     */
    private ActivityController<AmedesActivity> controller;

    /**
     * JUnit runs this after every test, including failed ones.
     */
    @After
    public void tearDown() throws Exception {
        // Failures registered with fail stay on the shared server, so they are cleared here before
        // the next test.
        AppHost.server().clearFailures();
        if (controller != null) {
            // Ends the activity's lifecycle so it is gone before the next test launches another.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void inRainShowsTheBandWeatherWarningsAddressForecastAndMaps() throws Exception {
        // With null coordinates the GPS fix is at the scenario's device place, which lies in the
        // 10-20 mm/h cell.
        final AmedesActivity activity = start(null, null);

        // The shown pinpoint image must be the 10-20 mm drawable, compared by the centre pixel of
        // each.
        assertEquals(colourOf(R.drawable.rainfall_amount_10_20mm), centre(image(activity, R.id.pinpointRainfallImage)));
        assertEquals("14.2℃ (18.0℃/9.5℃)", text(activity, R.id.pinpointRainfallTemperatureGroup));
        assertEquals("60% (12-18)", text(activity, R.id.pinpointRainfallProbability));
        assertEquals("雷", text(activity, R.id.pinpointRainfallAdvisory));
        assertEquals("大雨", text(activity, R.id.pinpointRainfallWarning));
        // The scenario has no special warning, so the view is hidden rather than left empty.
        assertEquals(View.GONE, activity.findViewById(R.id.pinpointRainfallSpecialWarning).getVisibility());
        assertEquals("東京都千代田区丸の内１丁目９−１", text(activity, R.id.pinpointRainfallAddress));

        // Six forecast cells are expected.
        final ViewGroup strip = activity.findViewById(R.id.futureRainfallImages);
        assertEquals(6, strip.getChildCount());
        for (int i = 0; i < strip.getChildCount(); i++) {
            // A cell's first text is its end time, with one or two hour digits, such as "～9:30" or
            // "～14:00".
            assertTrue(AppHost.texts(strip.getChildAt(i)).get(0).matches("～\\d{1,2}:\\d\\d"));
        }
        // The cell lasts 4 h more, so the first hour of the forecast is in the band.
        assertEquals(colourOf(R.drawable.rainfall_amount_10_20mm),
                centre(((BitmapDrawable) ((ImageView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0))
                        .getDrawable()).getBitmap()));

        // Each map must contain the ground, band and marker colours somewhere, and contains needs
        // an exact ARGB match for each.
        for (int map : new int[] {R.id.currentRainfallAreaMapImageView, R.id.futureRainfallAreaMapImageView}) {
            final Bitmap bitmap = image(activity, map);
            assertTrue(contains(bitmap, GROUND) && contains(bitmap, BAND_10_20) && contains(bitmap, MARKER));
        }
        // No error dialog appears when every request succeeds.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void outOfRainShowsTheNoRainImageAndPassesOverARouteAddress() throws Exception {
        // On route 246 in Shibuya: no rain cell, no warnings, and the nearest place's address names the route.
        final AmedesActivity activity = start(35.6648, 139.7105);

        // Either the day or the night no-rain drawable is accepted, so this holds whichever the
        // app picks.
        final int shown = centre(image(activity, R.id.pinpointRainfallImage));
        assertTrue(shown == colourOf(R.drawable.rainfall_amount_0mm) || shown == colourOf(R.drawable.rainfall_amount_0mm_night));
        assertEquals("東京都渋谷区道玄坂１丁目１", text(activity, R.id.pinpointRainfallAddress));
        assertEquals("14.2℃ (18.0℃/9.5℃)", text(activity, R.id.pinpointRainfallTemperatureGroup));
        // With no warnings for this place, the advisory and warning views are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.pinpointRainfallAdvisory).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pinpointRainfallWarning).getVisibility());
    }

    @Test
    public void aFailingRadarTileShowsTheErrorAndTheOtherPanesStillWork() throws Exception {
        // The failure is registered before launch so that the first load of the current radar
        // tiles under this path gets HTTP 500.
        AppHost.server().fail("/bosai/jmatile/data/nowc/2", 500);
        final AmedesActivity activity = start(null, null);

        // The failure shows as an alert with the current map's error string, while the other panes
        // below load on their own.
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.current_rainfall_area_map_view_get_current_image_failure),
                shadowOf(dialog).getMessage().toString());
        assertNull(((ImageView) activity.findViewById(R.id.pinpointRainfallImage)).getDrawable());
        assertEquals("14.2℃ (18.0℃/9.5℃)", text(activity, R.id.pinpointRainfallTemperatureGroup));
        assertEquals("大雨", text(activity, R.id.pinpointRainfallWarning));
        assertEquals(6, ((ViewGroup) activity.findViewById(R.id.futureRainfallImages)).getChildCount());
        assertTrue(contains(image(activity, R.id.futureRainfallAreaMapImageView), MARKER));

        // A tap on the current map with no image opens no full screen.
        dialog.dismiss();
        // With no drawable on the current map, the tap must not create the full-screen view.
        assertNoFullScreenOnTap(activity, R.id.currentRainfallAreaMapImageView);
        // The forecast map has its image, so a tap on it still opens full screen.
        activity.findViewById(R.id.futureRainfallAreaMapImageView).performClick();
        // Lets the posted work finish before the full-screen view is looked up.
        AppHost.settle();
        assertNotNull(((DraggableImageView) activity.findViewById(R.id.fullscreenMapViewImage)).getImage());
    }

    @Test
    public void aFailingForecastTileShowsTheErrorATapOpensNoFullScreenAndAZoomLoadsItOnceTheServerAnswers() throws Exception {
        // Forecast tile requests under this path fail from the first load.
        AppHost.server().fail("/bosai/jmatile/data/rasrf/2", 500);
        final AmedesActivity activity = start(null, null);

        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.main_view_get_future_image_failure),
                shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        assertNoFullScreenOnTap(activity, R.id.futureRainfallAreaMapImageView);

        // Clearing the failures before the zoom lets the new request succeed. A drawable then
        // shows that zoom starts a fresh load.
        AppHost.server().clearFailures();
        activity.findViewById(R.id.futureRainfallAreaMapZoomOutButton).performClick();
        AppHost.settle();
        assertNotNull(((ImageView) activity.findViewById(R.id.futureRainfallAreaMapImageView)).getDrawable());
    }

    /**
     * Taps the map and settles; passes only if no full-screen image view exists in the activity
     * afterwards.
     */
    private static void assertNoFullScreenOnTap(AmedesActivity activity, int map) {
        activity.findViewById(map).performClick();
        AppHost.settle();
        assertNull(activity.findViewById(R.id.fullscreenMapViewImage));
    }

    /** Starts the app with the GPS fix at the scenario's device, or at lat/lon. */
    private AmedesActivity start(Double lat, Double lon) throws Exception {
        // Routed here again: a test class in another sandbox may have routed the JVM to its own server.
        AppHost.server().routeJvmHere();
        // Permissions are granted and the fix is set before launch, so the app finds its location
        // on its first start.
        AppHost.grantPermissions();
        // A null lat selects the device's place, and lon is then ignored.
        if (lat == null) {
            AppHost.setGpsFixAtDevice();
        } else {
            AppHost.setGpsFix(lat, lon);
        }
        controller = AppHost.launch();
        return controller.get();
    }

    /**
     * Joins all texts under the view with no separator, so a group of several TextViews reads as
     * one string such as "14.2℃ (18.0℃/9.5℃)".
     */
    private static String text(AmedesActivity activity, int id) {
        final List<String> texts = AppHost.texts(activity.findViewById(id));
        return String.join("", texts);
    }

    /**
     * Expects an ImageView holding a BitmapDrawable; a missing drawable or another kind fails the
     * cast or the call.
     */
    private static Bitmap image(AmedesActivity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Decodes the resource at the test's configuration. Only its centre pixel is used, as the
     * reference for what the screen should show.
     */
    private static int colourOf(int drawable) {
        return centre(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable));
    }

    /**
     * For a 100×50 bitmap this reads pixel (50, 25).
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Scans row by row and returns at the first pixel equal to argb.
     */
    private static boolean contains(Bitmap bitmap, int argb) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == argb) {
                    return true;
                }
            }
        }
        return false;
    }
}
