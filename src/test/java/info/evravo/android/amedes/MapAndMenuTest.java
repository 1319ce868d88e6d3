/*
 * Robolectric tests that start the app at the scenario's device place and drive it through the
 * past, one-hour and thunder maps, full screen, share and save, the options menu and skin files.
 * They check both the screen and the request paths the stub server recorded. view finds views
 * through the app's active controllers' root views, so panes opened by a controller can be reached
 * without knowing their activity. Animations keep posting work, so waitUntil advances the main
 * looper in 100 ms steps against a 30-second wall-clock limit instead of settling. Permission
 * prompts are answered by allow, which grants the permissions and replays the system's result to
 * the activity. Server failures are registered before the step that triggers the request, and
 * tearDown clears them.
 */
package info.evravo.android.amedes;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import info.evravo.amedes.common.model.entity.ImageTileDef;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.android.amedes.app.model.pref.CurrentRainfallMapZoomLevelPreferenceModel;
import info.evravo.android.amedes.app.model.pref.ImmediateRainfallMapZoomLevelPreferenceModel;
import info.evravo.android.amedes.app.model.pref.PastRainfallMapZoomLevelPreferenceModel;
import info.evravo.android.amedes.app.model.pref.ThunderMapZoomLevelPreferenceModel;
import info.evravo.android.amedes.common.model.logic.SkinManager;
import info.evravo.android.amedes.common.model.logic.TextColorKeys;
import info.evravo.android.amedes.common.model.pref.SkinPreferenceModel;
import info.evravo.android.amedes.daemon.widget.base.AmedesWidgetMode;
import info.evravo.android.chocochip.ctrl.IController;
import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.rsc.StringsEnum;
import info.evravo.android.chocochip.rsc.StringsHolder;
import info.evravo.android.chocochip.view.DraggableImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The maps reached from the current map, also after a failed request to the data server, full screen,
 * share and save, the menu's links, refresh and re-locate, and the skin, each from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MapAndMenuTest {
    /**
     * One minute in milliseconds, for comparing the frame times held by spinners.
     */
    private static final long MINUTE = 60_000L;

    /**
     * This class keeps no activity controller, so only the server's failures are cleared.
     */
    @After
    public void tearDown() throws Exception {
        AppHost.server().clearFailures();
    }

    @Test
    public void pastMapStepsBackUntilStoppedAndGoesBackOnASwipe() throws Exception {
        final AmedesActivity activity = openPastMap();
        assertEquals(activity.getString(R.string.past_rainfall_area_map_swipe_suggestion), ShadowToast.getTextOfLatestToast());

        // 144 half-hour frames before the oldest observed one; the newest is shown first.
        final Spinner time = activity.findViewById(R.id.pastTimeSpinner);
        // The spinner's last index is the newest frame, which is selected first.
        final int last = time.getCount() - 1;
        assertTrue(last > 144);
        assertEquals(last, time.getSelectedItemPosition());
        // Frame 144 is one half-hour step after frame 143 and 144 × 30 min = 4320 min = 72 h after
        // frame 0. The frames after 144 make last exceed 144.
        assertEquals(30 * MINUTE, timeOf(time, 144) - timeOf(time, 143));
        assertEquals(72 * 60 * MINUTE, timeOf(time, 144) - timeOf(time, 0));

        // Backward steps one frame at a time until stopped, with the zoom buttons hidden meanwhile.
        activity.findViewById(R.id.backwardButton).performClick();
        // The zoom buttons go away as soon as the click starts the animation, before any step.
        assertEquals(View.GONE, activity.findViewById(R.id.pastRainfallAreaMapZoomInButton).getVisibility());
        // waitUntil is needed because the running animation never lets the looper settle.
        assertTrue(waitUntil(() -> time.getSelectedItemPosition() == last - 2));
        // After stop and a settle, the zoom buttons are back and the selection stays where the
        // animation left it.
        activity.findViewById(R.id.stopButton).performClick();
        AppHost.settle();
        assertTrue(zoomShown(activity));
        assertEquals(last - 2, time.getSelectedItemPosition());

        // A swipe to the right shows the time it leads to and goes back four frames on release.
        final View map = activity.findViewById(R.id.pastRainfallAreaMapImageView);
        // Down, move and up share one down time; the finger moves 70 px to the right, from x=160
        // to x=230.
        final long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 230, 100, 0));
        final PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Minutes between the current frame and the one four frames back. The label uses whole
        // hours by integer division from 60 minutes on, so 120 gives "2" plus the hour word and 90
        // gives "1". Below 60, for example 40, the minutes are shown with the minute word.
        final long back = (timeOf(time, last - 2) - timeOf(time, last - 6)) / MINUTE;
        final String expected = back >= 60 ? (back / 60) + activity.getString(R.string.past_rainfall_area_hour)
                : back + activity.getString(R.string.past_rainfall_area_minute);
        assertEquals(expected + activity.getString(R.string.past_rainfall_area_before),
                AppHost.texts(popup.getContentView()).get(0));
        // Releasing the finger closes the popup and moves the selection four frames back, from
        // last-2 to last-6.
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 230, 100, 0));
        AppHost.settle();
        assertFalse(popup.isShowing());
        assertEquals(last - 6, time.getSelectedItemPosition());
    }

    @Test
    public void pastMapStopsAtEitherEndAndZoomsFromTheTopLevel() throws Exception {
        final AmedesActivity activity = openPastMap();
        final Spinner time = activity.findViewById(R.id.pastTimeSpinner);
        final int last = time.getCount() - 1;

        // Forward at the newest frame has nowhere to go: the animation stops at once.
        activity.findViewById(R.id.forwardButton).performClick();
        assertTrue(waitUntil(() -> zoomShown(activity)));
        assertEquals(last, time.getSelectedItemPosition());

        // Fast backward from the third frame stops at the first.
        time.setSelection(2);
        AppHost.settle();
        activity.findViewById(R.id.fastBackwardButton).performClick();
        assertTrue(waitUntil(() -> time.getSelectedItemPosition() == 0 && zoomShown(activity)));
        AppHost.settle();

        // Zoom starts at the top level, where zoom in does nothing; zooming out saves the level
        // and loads that level's tiles.
        AppHost.server().clearRequests();
        // Zoom starts at 10, the top level, so zoom in leaves the saved level at 10 and sends no
        // request.
        activity.findViewById(R.id.pastRainfallAreaMapZoomInButton).performClick();
        AppHost.settle();
        assertEquals(10, PastRainfallMapZoomLevelPreferenceModel.loadZoomLevel());
        assertTrue(AppHost.server().requestPaths().isEmpty());
        activity.findViewById(R.id.pastRainfallAreaMapZoomOutButton).performClick();
        AppHost.settle();
        assertEquals(9, PastRainfallMapZoomLevelPreferenceModel.loadZoomLevel());
        // tilePath also fails when frame 0's tiles do not yet refer to base-map level 9, so this
        // checks the rebuilt URLs as well as the request.
        assertTrue(AppHost.server().requestPaths().contains(tilePath(time, 0, "/tile/gsi/pale/9/")));
    }

    @Test
    public void oneHourMapSeeksAnimatesAndZooms() throws Exception {
        // The buttons below are found with view, through the active controllers.
        final AmedesActivity activity = startAtDevice();
        view(R.id.moveToImmediateForecastMapButton).performClick();
        AppHost.settle();

        // The N2 frames in the spinner and on the seek bar, with its start and end.
        assertEquals(activity.getString(R.string.immedate_forecast_map_title), text(activity, R.id.immediateForecastMapTitle));
        final Spinner nowcast = activity.findViewById(R.id.immediateForecastMapTimeSpinner);
        final SeekBar bar = activity.findViewById(R.id.immediateForecastMapTimeSeekBar);
        final int frames = nowcast.getCount();
        assertTrue(frames > 1);
        // The bar's maximum is frames-1, so each progress value maps to one spinner index.
        assertEquals(frames - 1, bar.getMax());
        // Start and end labels are the first and last frame times as HH:mm in the default time
        // zone.
        final SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        assertEquals(hhmm.format(timeOf(nowcast, 0)), text(activity, R.id.immediateForecastMapStartTime));
        assertEquals(hhmm.format(timeOf(nowcast, frames - 1)), text(activity, R.id.immediateForecastMapEndTime));
        assertTrue(AppHost.server().requestPaths().stream().anyMatch(p -> p.contains("targetTimes_N2")));

        // Dragging the seek bar picks that frame.
        AppHost.server().clearRequests();
        // The listener is called directly with fromUser true, as a drag would. Progress frames-2
        // selects the same spinner index and requests that frame's zoom-10 tiles.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, frames - 2, true);
        AppHost.settle();
        assertEquals(frames - 2, nowcast.getSelectedItemPosition());
        assertTrue(AppHost.server().requestPaths().contains(tilePath(nowcast, frames - 2, "/hrpns/10/")));

        // The animation runs to the end and starts again from the first frame.
        activity.findViewById(R.id.immediateForecastMapAnimationCheckBox).performClick();
        // From frames-2, index 1 is reached only by wrapping past the last frame whenever there
        // are more than three frames. Both the spinner and the bar must follow.
        assertTrue(waitUntil(() -> nowcast.getSelectedItemPosition() == 1 && bar.getProgress() == 1));
        // Unticking stops the animation; five seconds of looper time afterwards must not move the
        // selection.
        activity.findViewById(R.id.immediateForecastMapAnimationCheckBox).performClick();
        AppHost.settle();
        final int stoppedAt = nowcast.getSelectedItemPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(stoppedAt, nowcast.getSelectedItemPosition());

        // Zooming out loads the frames' tiles one level lower.
        AppHost.server().clearRequests();
        activity.findViewById(R.id.immediateRainfallAreaMapZoomOutButton).performClick();
        AppHost.settle();
        // Zooming out from the default 10 saves 9 and requests level-9 base-map tiles.
        assertEquals(9, ImmediateRainfallMapZoomLevelPreferenceModel.loadZoomLevel());
        assertTrue(AppHost.server().requestPaths().stream().anyMatch(p -> p.startsWith("/tile/gsi/pale/9/")));
    }

    @Test
    public void thunderMapShowsLightningFramesAndZoomsWithinNine() throws Exception {
        final AmedesActivity activity = startAtDevice();
        // Cleared before opening, so the checks below see only the thunder map's requests.
        AppHost.server().clearRequests();
        view(R.id.moveToThunderMapButton).performClick();
        AppHost.settle();

        // N3 frames of thunder tiles, with its description; zoom starts at 9, where zoom in does nothing.
        assertEquals(activity.getString(R.string.thunder_map_title), text(activity, R.id.immediateForecastMapTitle));
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Lightning activity")));
        assertTrue(AppHost.server().requestPaths().stream().anyMatch(p -> p.contains("targetTimes_N3")));
        assertTrue(AppHost.server().requestPaths().stream().anyMatch(p -> p.contains("/surf/thns/9/")));
        // The thunder map starts at zoom 9, its top level, so zoom in saves nothing new and sends
        // no request.
        assertEquals(9, ThunderMapZoomLevelPreferenceModel.loadZoomLevel());
        assertTrue(AppHost.server().requestPaths().stream().anyMatch(p -> p.startsWith("/tile/gsi/pale/9/")));
        AppHost.server().clearRequests();
        activity.findViewById(R.id.immediateRainfallAreaMapZoomInButton).performClick();
        AppHost.settle();
        assertEquals(9, ThunderMapZoomLevelPreferenceModel.loadZoomLevel());
        assertTrue(AppHost.server().requestPaths().isEmpty());
        activity.findViewById(R.id.immediateRainfallAreaMapZoomOutButton).performClick();
        AppHost.settle();
        // Zooming out goes one level down, to 8, and loads level-8 base-map tiles.
        assertEquals(8, ThunderMapZoomLevelPreferenceModel.loadZoomLevel());
        assertTrue(AppHost.server().requestPaths().stream().anyMatch(p -> p.startsWith("/tile/gsi/pale/8/")));
    }

    @Test
    public void aTapOpensEachMapFullScreen() throws Exception {
        final AmedesActivity activity = startAtDevice();

        // The current map at twice its size; back returns to the main screen.
        view(R.id.currentRainfallAreaMapImageView).performClick();
        AppHost.settle();
        final DraggableImageView full = activity.findViewById(R.id.fullscreenMapViewImage);
        assertNotNull(full.getImage());
        // The current map opens full screen at a scale of 2.
        assertEquals(2f, full.getScale(), 0f);
        press(activity, KeyEvent.KEYCODE_BACK);
        // The manual location input is on the main screen, so finding it shows the back key
        // returned there.
        assertNotNull(activity.findViewById(R.id.mainManualLocationInput));

        // The past map's frame, through its touch handler.
        view(R.id.moveToPastRainfallAreaMapButton).performClick();
        AppHost.settle();
        // The past map opens full screen from its touch handler, so the tap is sent as raw down
        // and up events rather than performClick.
        tap(activity.findViewById(R.id.pastRainfallAreaMapImageView), 0);
        assertNotNull(((DraggableImageView) activity.findViewById(R.id.fullscreenMapViewImage)).getImage());
        // The first back closes the full screen and the second leaves the past map, before the
        // thunder map is opened.
        press(activity, KeyEvent.KEYCODE_BACK);
        press(activity, KeyEvent.KEYCODE_BACK);

        // The thunder map's frame.
        view(R.id.moveToThunderMapButton).performClick();
        AppHost.settle();
        activity.findViewById(R.id.immediateForecastMapImageView).performClick();
        AppHost.settle();
        assertNotNull(((DraggableImageView) activity.findViewById(R.id.fullscreenMapViewImage)).getImage());
    }

    @Test
    public void aLongPressSharesTheMap() throws Exception {
        final AmedesActivity activity = startAtDevice();
        final Application app = RuntimeEnvironment.getApplication();

        // The PNG through the FileProvider, with the rain at the place at the map's time (the
        // host's graphics read no rain from the drawn map).
        view(R.id.currentRainfallAreaMapImageView).performLongClick();
        AppHost.settle();
        // In the long-press action list, position 0 is share.
        pickAction(0);
        final Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        final Uri png = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("info.evravo.android.amedes.provider", png.getAuthority());
        // The shared PNG lies in the external cache under the package's tmp folder, named by the
        // URI's last segment. It must decode as an image.
        final File shared = new File(app.getExternalCacheDir(), "info.evravo.android.amedes/tmp/" + png.getLastPathSegment());
        assertNotNull(android.graphics.BitmapFactory.decodeFile(shared.getPath()));
        final String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text is either a band such as "Rainfall at 9:30: 10–20 mm/h", whose upper bound may
        // be empty, or "No rain at 9:30". The app's store link and hashtag follow it.
        assertTrue(text, text.matches("(Rainfall at \\d{1,2}:\\d\\d: \\d+–\\d* mm/h|No rain at \\d{1,2}:\\d\\d)"
                + " https://play\\.google\\.com/store/apps/details\\?id=info\\.evravo\\.android\\.amedes #Amedes"));

        // The past map offers the same actions when held for a second.
        view(R.id.moveToPastRainfallAreaMapButton).performClick();
        AppHost.settle();
        // Holding the finger for 1300 ms, over a second, opens the same action list dialog.
        tap(activity.findViewById(R.id.pastRainfallAreaMapImageView), 1300);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.mapImageActionList));
    }

    @Test
    public void aLongPressSavesTheMapAfterTheStoragePermission() throws Exception {
        final AmedesActivity activity = startAtDevice();
        view(R.id.currentRainfallAreaMapImageView).performLongClick();
        AppHost.settle();
        // Position 1 is save. It asks for storage write access, which allow grants.
        pickAction(1);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, allow(activity).requestedPermissions[0]);
        // The skin chooser hears permission results too; it stays shut for this one.
        final String selectFile = StringsHolder.getInstance().getStrings().getString(StringsEnum.SELECT_A_FILE);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()
                && AppHost.texts(d.getWindow().getDecorView()).contains(selectFile)));
        // The first positive button leads to a dialog whose text field holds a name of fourteen
        // digits and ".png". The second positive button saves the image under that name in
        // external storage.
        clickButton(AlertDialog.BUTTON_POSITIVE);
        final String name = editText(ShadowDialog.getLatestDialog()).getText().toString();
        assertTrue(name.matches("\\d{14}\\.png"));
        clickButton(AlertDialog.BUTTON_POSITIVE);
        final File saved = new File(Environment.getExternalStorageDirectory(), name);
        assertNotNull(android.graphics.BitmapFactory.decodeFile(saved.getPath()));
        assertEquals(activity.getString(R.string.map_image_action_list_save_image_succeeded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMenusWebLinksOpenTheBrowser() throws Exception {
        final AmedesActivity activity = startAtDevice();
        // They are in the menu once their URLs are known.
        final RoboMenu menu = new RoboMenu(activity);
        // The menu items are checked on a RoboMenu after the activity prepares it.
        activity.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.main_view_link_to_web));
        shadowOf(activity).clickMenuItem(R.id.main_view_link_to_web);
        final Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // Each web link carries the area codes of the scenario's place.
        assertEquals("https://www.jma.go.jp/bosai/forecast/#area_type=class20s&area_code=1310100", browse.getDataString());
        shadowOf(activity).clickMenuItem(R.id.main_view_link_to_web_bosai);
        assertEquals("https://www.jma.go.jp/bosai/#area_type=class20s&area_code=1310100&pattern=default",
                shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.main_view_link_to_web_temperature);
        assertEquals("https://www.jma.go.jp/bosai/amedas/#area_type=offices&area_code=130000&amdno=44132&format=table1h",
                shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.main_view_privacy_policy);
        assertEquals("http://data.example/privacy_policy.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theMenuRefreshesAndUpdatesTheLocation() throws Exception {
        final AmedesActivity activity = startAtDevice();
        final RoboMenu menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.main_view_update_location));

        // Refresh loads the same place again.
        AppHost.server().clearRequests();
        // Refresh requests the N1 frame list again for the same place.
        shadowOf(activity).clickMenuItem(R.id.main_view_refresh);
        AppHost.settle();
        assertTrue(AppHost.server().requestPaths().stream().anyMatch(p -> p.contains("targetTimes_N1")));

        // Update location waits for a new fix, then shows the rain there.
        shadowOf(activity).clickMenuItem(R.id.main_view_update_location);
        AppHost.settle();
        final Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertFalse(screenHas(activity, "Shinjuku"));
        AppHost.setGpsFix(35.6896, 139.7006);
        AppHost.settle();
        assertFalse(waiting.isShowing());
        assertTrue(screenHas(activity, "Shinjuku"));
    }

    @Test
    public void aNowcastMapWithoutItsFrameList() throws Exception {
        final AmedesActivity activity = startAtDevice();
        // Registered after the start, so the main screen loads normally and only the thunder map's
        // frame list fails.
        AppHost.server().fail("/bosai/jmatile/data/nowc/targetTimes_N3.json", 500);
        view(R.id.moveToThunderMapButton).performClick();
        AppHost.settle();
        assertEquals(activity.getString(R.string.thunder_map_get_url_failure), errorShown());

        // Animate has no frames to show: nothing starts and the box unticks.
        final CheckBox animate = activity.findViewById(R.id.immediateForecastMapAnimationCheckBox);
        // With no frames to animate, the checkbox unticks itself after the click.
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
        // Registered after the start, so only the past map's frames, which request this path,
        // fail.
        AppHost.server().fail("/bosai/jmatile/data/map/none/none/none/surf/mask/", 500);
        view(R.id.moveToPastRainfallAreaMapButton).performClick();
        AppHost.settle();
        assertEquals(activity.getString(R.string.past_rainfall_area_map_error_get_image_failed), errorShown());

        // A tap on the map with no image opens no full screen.
        tap(activity.findViewById(R.id.pastRainfallAreaMapImageView), 0);
        assertNull(activity.findViewById(R.id.fullscreenMapViewImage));

        // Backward stops at the frame that fails, with the zoom buttons back.
        activity.findViewById(R.id.backwardButton).performClick();
        AppHost.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pastRainfallAreaMapZoomInButton).getVisibility());
    }

    @Test
    public void thePastMapWithoutItsFrameList() throws Exception {
        final AmedesActivity activity = startAtDevice();
        // Only the past map's frame list fails; the spinner stays enabled without frames.
        AppHost.server().fail("/bosai/jmatile/data/rasrf/targetTimes.json", 500);
        view(R.id.moveToPastRainfallAreaMapButton).performClick();
        AppHost.settle();
        assertEquals(activity.getString(R.string.past_rainfall_area_get_urls_failed), errorShown());
        assertTrue(activity.findViewById(R.id.pastTimeSpinner).isEnabled());

        // Play has no frames to step through: it stops, with the zoom buttons back.
        activity.findViewById(R.id.forwardButton).performClick();
        AppHost.settle();
        assertTrue(zoomShown(activity));
    }

    @Test
    public void skinFileRecoloursTheAppAndUpdatesWidgets() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The widget is created before the start so the skin change has a widget to notify; the
        // returned id becomes part of the update action.
        final int widget = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(AmedesSmallAppWidgetProvider.class, R.layout.widget_processing);
        final AmedesActivity activity = startAtDevice();
        // Written to the external storage root so the chooser can list it.
        final File skin = writeSkin(Environment.getExternalStorageDirectory());
        // The default colour must differ from red, or the later check could not show the skin took
        // effect.
        final int defaultColour = textColour(R.id.pinpointRainfallTemperature);
        assertNotEquals(Color.RED, defaultColour);

        // With no skin yet the chooser opens at once, after the storage permission.
        shadowOf(activity).clickMenuItem(R.id.main_view_skin_config);
        AppHost.settle();
        // Broadcasts are cleared before the selection, so the check below sees only those the skin
        // change sends.
        shadowOf(app).clearBroadcastIntents();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, allow(activity).requestedPermissions[0]);
        final ListView files = listView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The loop starts at index 1, so the first entry is never clicked; only the entry equal to
        // the skin File is clicked.
        for (int i = 1; i < files.getCount(); i++) {
            if (skin.equals(files.getItemAtPosition(i))) {
                files.performItemClick(files.getChildAt(i), i, i);
            }
        }
        AppHost.settle();

        // The selection closes the skin dialog; the app takes the skin's colours and images, and
        // the widgets are told to update.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(skin.getPath(), SkinPreferenceModel.load(app));
        assertEquals(Color.RED, textColour(R.id.pinpointRainfallTemperature));
        final Bitmap pinpoint = ((BitmapDrawable) ((ImageView) view(R.id.pinpointRainfallImage)).getDrawable()).getBitmap();
        // rain.png is 60×30, so a width-to-height ratio of 2 shows that the skin's image replaced
        // the pinpoint drawable.
        assertEquals(2, pinpoint.getWidth() / pinpoint.getHeight());
        final List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The update must be sent to the small widget provider with the action string followed by
        // the widget id.
        assertTrue(sent.stream().anyMatch(i -> AmedesSmallAppWidgetProvider.class.getName().equals(i.getComponent().getClassName())
                && ("info.evravo.amedes.widtet.action.update" + widget).equals(i.getAction())));

        // Restoring the default brings the default colours back.
        shadowOf(activity).clickMenuItem(R.id.main_view_skin_config);
        AppHost.settle();
        // The dialog shows the path of the skin in use.
        assertEquals(skin.getPath(), text(ShadowDialog.getLatestDialog(), R.id.currentSkinText));
        ShadowDialog.getLatestDialog().findViewById(R.id.restoreDefaultButton).performClick();
        // Confirms the restore in the alert that follows; the saved skin is then null and the
        // default colour comes back.
        clickButton(AlertDialog.BUTTON_POSITIVE);
        AppHost.settle();
        assertNull(SkinPreferenceModel.load(app));
        assertEquals(defaultColour, textColour(R.id.pinpointRainfallTemperature));
    }

    @Test
    public void skinFileReadingAndZoomBounds() throws Exception {
        AppHost.grantPermissions();
        AppHost.setGpsFix(null, null);
        // The app is launched so the models and SkinManager below run in a started app; the
        // activity itself is not used.
        AppHost.launch();
        final Application app = RuntimeEnvironment.getApplication();

        // Without a skin file every lookup falls back to the built-in values.
        SkinManager plain = new SkinManager(app, true);
        // Nothing is saved yet in this sandbox, so the built-in colours apply and there is no
        // widget background.
        assertEquals(Color.YELLOW, plain.getTextColor(TextColorKeys.ADVISORY));
        assertEquals(app.getResources().getColor(android.R.color.white), plain.getTextColor(TextColorKeys.TIME));
        assertNull(plain.getWidgetBackgroundImage(AmedesWidgetMode.SMALL));

        // A skin file: colours with their alpha, images and backgrounds beside it; a bad colour
        // and keys it leaves out keep the defaults.
        final File skin = writeSkin(app.getCacheDir());
        SkinPreferenceModel.save(skin.getPath());
        final SkinManager manager = new SkinManager(app, true);
        // "FFFF0000" is read as ARGB, giving opaque red. The six-digit "00FF00" gives 0x0000FF00,
        // with an alpha of zero.
        assertEquals(Color.RED, manager.getTextColor(TextColorKeys.TEMPERATURE));
        assertEquals(0x0000FF00, manager.getTextColor(TextColorKeys.TIME));
        // The warning's colour "red" is not hex, and the lookup gives Color.RED.
        assertEquals(Color.RED, manager.getTextColor(TextColorKeys.WARNING));
        // The address is not in the file, so it keeps white.
        assertEquals(app.getResources().getColor(android.R.color.white), manager.getTextColor(TextColorKeys.ADDRESS));
        // The skin's 60×30 image replaces the 10-20 mm drawable. The 1-5 mm drawable is not in the
        // file and keeps its built-in size.
        final Bitmap rain = manager.getImage(R.drawable.rainfall_amount_10_20mm);
        assertEquals(60, rain.getWidth());
        assertEquals(30, rain.getHeight());
        assertNotEquals(60, manager.getImage(R.drawable.rainfall_amount_1_5mm).getWidth());
        // Only the small widget's background is in the file, so the large one is null.
        assertEquals(60, manager.getWidgetBackgroundImage(AmedesWidgetMode.SMALL).getWidth());
        assertNull(manager.getWidgetBackgroundImage(AmedesWidgetMode.LARGE));

        // Zoom levels stay within 4 to 10, and the thunder map within 4 to 9.
        CurrentRainfallMapZoomLevelPreferenceModel.saveZoomLevel(12);
        assertEquals(10, CurrentRainfallMapZoomLevelPreferenceModel.loadZoomLevel());
        CurrentRainfallMapZoomLevelPreferenceModel.saveZoomLevel(2);
        assertEquals(4, CurrentRainfallMapZoomLevelPreferenceModel.loadZoomLevel());
        ThunderMapZoomLevelPreferenceModel.saveZoomLevel(10);
        assertEquals(9, ThunderMapZoomLevelPreferenceModel.loadZoomLevel());
        ThunderMapZoomLevelPreferenceModel.saveZoomLevel(3);
        assertEquals(4, ThunderMapZoomLevelPreferenceModel.loadZoomLevel());
    }

    /** A skin file with a red temperature, a transparent-green time, a bad warning colour and two images. */
    private static File writeSkin(File dir) throws IOException {
        // Image paths in the file are relative, and rain.png is written in the same folder as the
        // skin file.
        final File skin = new File(dir, "skin.xml");
        Files.write(skin.toPath(), ("<skin>"
                + "<textColor key=\"temperature\" color=\"FFFF0000\"/>"
                + "<textColor key=\"time\" color=\"00FF00\"/>"
                + "<textColor key=\"warning\" color=\"red\"/>"
                + "<image key=\"rainfall_amount_10_20mm\" path=\"rain.png\"/>"
                + "<background key=\"widget_small\" imagePath=\"rain.png\"/>"
                + "</skin>").getBytes(StandardCharsets.UTF_8));
        // A plain magenta 60×30 bitmap; PNG is lossless, so the quality argument does not change
        // it.
        final Bitmap image = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "rain.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return skin;
    }

    /** Starts at the device's place; the user allows the notification prompt of the start. */
    private static AmedesActivity startAtDevice() throws IOException {
        // Called only so the server exists before launch; its return value is not needed.
        AppHost.server();
        AppHost.grantPermissions();
        AppHost.setGpsFixAtDevice();
        final AmedesActivity activity = AppHost.launch().get();
        // Answers the notification prompt the app raises at start.
        allow(activity);
        return activity;
    }

    private static AmedesActivity openPastMap() throws IOException {
        final AmedesActivity activity = startAtDevice();
        view(R.id.moveToPastRainfallAreaMapButton).performClick();
        AppHost.settle();
        return activity;
    }

    /** A finger down on the map and up again after the given time. */
    private static void tap(View map, long heldMillis) throws InterruptedException {
        // All events share this down time.
        final long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 100, 0));
        // For a hold, the thread sleeps in real time and settles before the up, so work posted on
        // the down can run.
        if (heldMillis > 0) {
            Thread.sleep(heldMillis);
            AppHost.settle();
        }
        // The up comes heldMillis plus 10 ms after the down.
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + heldMillis + 10, MotionEvent.ACTION_UP, 160, 100, 0));
        AppHost.settle();
    }

    /**
     * The user allows the permissions the app asked for last: the host grants them and answers the
     * request as the system does. The request code must be none of the framework's own 1 to 6.
     */
    private static ShadowActivity.PermissionsRequest allow(AmedesActivity activity) {
        // The request code must be 1 for the start's notification prompt, or above 6 for any other
        // request.
        final ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(asked.requestCode == 1 && asked.requestedPermissions[0].equals(Manifest.permission.POST_NOTIFICATIONS)
                || asked.requestCode > 6);
        // Grants the permissions, then sends an activity result the way the system answers a
        // permission request. Each result is 0, PERMISSION_GRANTED.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        final Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.requestedPermissions.length]);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
                android.app.Activity.RESULT_OK, answer);
        AppHost.settle();
        return asked;
    }

    /** A view of any live screen or pane, found through the app's controllers. */
    private static View view(int id) {
        // Returns the view from the first active controller whose root view contains the id. It
        // fails with an AssertionError when no controller has it.
        for (IController controller : GlobalContextHolder.getInstance().getChocochipContext()
                .getGlobalMessageHandler().getActiveControllers()) {
            if (controller.getRootView() != null && controller.getRootView().findViewById(id) != null) {
                return controller.getRootView().findViewById(id);
            }
        }
        throw new AssertionError("no view " + id);
    }

    private static String errorShown() {
        // Reads the latest alert dialog's message; some test step must have shown one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static int textColour(int id) {
        return ((TextView) view(id)).getCurrentTextColor();
    }

    private static String text(AmedesActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static long timeOf(Spinner time, int index) {
        // The spinner's items are frame URLs; this gives the frame's time in epoch milliseconds.
        return ((RainfallAreaImageUrl) time.getItemAtPosition(index)).getCalendar().getTimeInMillis();
    }

    /** The path of one of the frame's tiles, with the given part, as the server saw it. */
    private static String tilePath(Spinner time, int index, String part) {
        // Scans each tile row, checking the map, rainfall and edge URLs in that order, and returns
        // the first URL path that contains part.
        final RainfallAreaImageUrl url = (RainfallAreaImageUrl) time.getItemAtPosition(index);
        for (List<ImageTileDef> row : url.getImageTileDefs()) {
            for (ImageTileDef tile : row) {
                for (String address : new String[]{tile.getMapUrl(), tile.getRainfallUrl(), tile.getEdgeUrl()}) {
                    final String path = Uri.parse(address).getPath();
                    if (path.contains(part)) {
                        return path;
                    }
                }
            }
        }
        throw new AssertionError("no tile with " + part);
    }

    private static boolean zoomShown(AmedesActivity activity) {
        // Zoom-in visibility tells whether the past map's animation has stopped.
        return activity.findViewById(R.id.pastRainfallAreaMapZoomInButton).getVisibility() == View.VISIBLE;
    }

    private static boolean screenHas(AmedesActivity activity, String part) {
        return AppHost.texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(part));
    }

    /** Runs the app until the condition holds, for animations that never let it settle. */
    private static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time. Each round advances the looper by 100 ms, checks the
        // condition, then sleeps 20 ms for real. It returns false after 30 s, and callers assert
        // the result.
        final long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static void pickAction(int position) {
        final ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.mapImageActionList);
        // Clicks the child at the position, so the list must already be laid out.
        actions.performItemClick(actions.getChildAt(position), position, position);
        AppHost.settle();
    }

    private static void clickButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppHost.settle();
    }

    private static void press(AmedesActivity activity, int keyCode) {
        // A key press is a down and an up, followed by a settle.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        AppHost.settle();
    }

    private static android.widget.EditText editText(Dialog dialog) {
        // The first EditText found in the dialog's window.
        return AppHost.firstOf(dialog.getWindow().getDecorView(), android.widget.EditText.class);
    }

    private static ListView listView(View root) {
        return AppHost.firstOf(root, ListView.class);
    }
}
