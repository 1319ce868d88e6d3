/*
 * Drives the widgets end to end under Robolectric: WidgetHost places a widget, opens its settings
 * screen, sets choices and confirms with footer, then the test reads the widget's inflated view,
 * its alarms and the activities it starts. AppHost supplies the stub server, the granted
 * permissions and the device's location fix. Widgets are refreshed in three ways: by their alarm,
 * by their refresh button, or by a system broadcast. setUp keeps the server's starting scenario
 * and tearDown restores it and clears injected failures, so a test that edits temperatures or
 * fails an endpoint does not leak into the next.
 */
package info.evravo.android.amedes;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import info.evravo.android.amedes.common.view.parts.ManualLocationInput;
import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.LastUpdatePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.OnClickActionPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.OnClickActionPreferenceModel.OnClickAction;
import info.evravo.android.amedes.daemon.widget.model.entity.WidgetMessageBody;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetTemperaturePreferenceModel;
import info.evravo.android.amedes.hub.BitmapSaveActivity;
import info.evravo.android.amedes.hub.BitmapShareActivity;
import info.evravo.android.amedes.hub.OnClickActionHubActivity;
import info.evravo.android.amedes.hub.WidgetShareActivity;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widgets' jobs, with Robolectric's AppWidgetManager as the launcher that holds them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.PlatformGeocoderFindsNothing.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetJobsTest {
    /**
     * Most setting keys are KEY plus a setting name plus the widget id; TAP_ACTION has no id
     * appended and is tapped as it stands on each settings screen.
     */
    private static final String KEY = "info.evravo.android.amedes.widget.model.pref.";
    private static final String TAP_ACTION = KEY + "widgetOnClickAction";

    private StubServer server;
    /**
     * Snapshot of the server's JSON scenario from before the test; setTemperature only edits deep
     * copies, so this stays the original that tearDown puts back.
     */
    private JsonObject scenario;

    @Before
    public void setUp() throws Exception {
        // The scenario is read here, before any test changes it, so that tearDown has something to
        // restore.
        server = AppHost.server();
        scenario = server.scenario();
        AppHost.grantPermissions();
        AppHost.setGpsFixAtDevice();
    }

    @After
    public void tearDown() {
        // Both steps are needed: clearing failures alone would leave a scenario that
        // setTemperature edited in place for the next test.
        server.clearFailures();
        server.setScenario(scenario);
    }

    @Test
    public void smallWidgetShowsTheChosenContentWithTheChosenExtras() throws Exception {
        // Each test places a fresh widget and keys everything on its id, so settings from
        // different widgets do not mix.
        final int id = WidgetHost.place(AmedesSmallAppWidgetProvider.class);
        final PreferenceActivity config = WidgetHost.configure(AmedesSmallAppWidgetProvider.class, id);
        // Choosing value "3" selects current rainfall, as the assertion that follows confirms.
        WidgetHost.choose(config, ContentTypePreferenceModel.KEY + id, "3");
        // The temperature box starts checked, so this tap turns it off; the unconfigured id + 1
        // still loads true, which shows the setting is stored per widget.
        WidgetHost.tap(config, KEY + "WidgetTemperaturePrefenceModel" + id);
        // With the forecast alarm on, current rainfall needs the forecast images too.
        WidgetHost.tap(config, KEY + "ForecastAlarmPreferenceModel" + id);
        // footer(config, true) presses OK; the asserts below check what that OK saved, drew and
        // scheduled.
        WidgetHost.footer(config, true);

        assertEquals(ContentTypePreferenceModel.ContentType.CURRENT_RAINFALL,
                ContentTypePreferenceModel.load(id, WidgetHost.app()));
        // A fresh model is built for each load, so the value comes from stored preferences and not
        // from any object the screen kept.
        assertFalse(new WidgetTemperaturePreferenceModel().load(id, WidgetHost.app()));
        assertTrue(new WidgetTemperaturePreferenceModel().load(id + 1, WidgetHost.app()));

        // Current rainfall draws a single time caption such as "9:05", which matches \d{1,2}:\d\d.
        final View widget = WidgetHost.view(id);
        final List<String> parts = AppHost.texts(widget.findViewById(R.id.widget_parts_area));
        assertEquals(1, parts.size());
        // The caption is passed as the assertion message so that a failing run prints what was
        // actually drawn.
        assertTrue(parts.get(0), parts.get(0).matches("\\d{1,2}:\\d\\d"));
        assertEquals(View.GONE, widget.findViewById(R.id.widget_temperature_group).getVisibility());
        assertTrue(AppHost.texts(widget.findViewById(R.id.widget_probability)).get(0).startsWith("60%"));
        assertEquals(List.of("雷"), AppHost.texts(widget.findViewById(R.id.widget_weather_advisory)));
        assertEquals(List.of("大雨"), AppHost.texts(widget.findViewById(R.id.widget_weather_warning)));
        assertTrue(AppHost.texts(widget.findViewById(R.id.widget_address)).get(0).contains("Marunouchi"));
        assertEquals(View.GONE, widget.findViewById(R.id.widget_loading).getVisibility());
        // Exactly one alarm is scheduled for this widget after OK.
        assertEquals(1, WidgetHost.alarmsOf(id).size());
    }

    @Test
    public void largeAndExtraLargeWidgetsShowNowAndTheForecastAtTheChosenInterval() throws Exception {
        // The extra-large provider's metadata names the large settings activity, so both sizes
        // share one settings screen.
        assertEquals(AmedesLargeWidgetConfigActivity.class.getName(),
                WidgetHost.providerInfo(AmedesXLargeAppWidgetProvider.class, "configure"));
        for (Class<? extends android.appwidget.AppWidgetProvider> provider : List.of(
                AmedesLargeAppWidgetProvider.class, AmedesXLargeAppWidgetProvider.class)) {
            final int id = WidgetHost.place(provider);
            final PreferenceActivity config = WidgetHost.configure(provider, id);
            // With forecast frames two hours apart, the loop below checks the spacing between
            // captions.
            WidgetHost.choose(config, KEY + "WidgetForecastIntervalPrefenceModel" + id, "EVERY_2_HOUR");
            // 1800000 ms is 30 minutes, and that is the interval the scheduled alarm must carry.
            WidgetHost.choose(config, KEY + "updateInterval" + id, "1800000");
            WidgetHost.footer(config, true);
            // One alarm, the widget's own provider's, at the chosen interval.
            assertEquals(1, WidgetHost.alarmsOf(id).size());
            assertEquals(1800000L, WidgetHost.alarmsOf(id).get(0).getIntervalMs());

            final View widget = WidgetHost.view(id);
            final List<String> parts = AppHost.texts(widget.findViewById(R.id.widget_parts_area));
            assertTrue(parts.get(0), parts.get(0).matches("\\d{1,2}:\\d\\d"));
            assertTrue(parts.size() > 3);
            // Index 0 is the current time and need not be on the hour grid, so comparisons start
            // with parts 1 and 2. The +24 and %24 handle midnight: "22:00" then "0:00" gives (0 −
            // 22 + 24) % 24 = 2.
            for (int i = 2; i < parts.size(); i++) {
                assertEquals(2, (hour(parts.get(i)) - hour(parts.get(i - 1)) + 24) % 24);
            }
            // The text should end with "℃ (", the opening of the bracket that follows the reading.
            assertTrue(AppHost.texts(widget.findViewById(R.id.widget_temperature_group)).get(0).endsWith("℃ ("));
            assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_refresh).getVisibility());

            // A delete broadcast for this id must cancel its alarm, which is checked for both
            // sizes.
            WidgetHost.system(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
            assertTrue(WidgetHost.alarmsOf(id).isEmpty());
        }
    }

    @Test
    public void theWidgetShowsWhyItCannotShowTheRain() throws Exception {
        final int id = WidgetHost.place(AmedesSmallAppWidgetProvider.class);
        // Confirms the defaults without changing anything, which is enough to schedule the alarm
        // that fireAlarm uses below.
        WidgetHost.footer(WidgetHost.configure(AmedesSmallAppWidgetProvider.class, id), true);

        // With no fix, the alarm run cannot place the widget and shows the no-location message
        // instead of rain.
        AppHost.setGpsFix(null, null);
        WidgetHost.fireAlarm(id);
        assertEquals(List.of(WidgetHost.app().getString(R.string.widget_no_location_provider)),
                AppHost.texts(WidgetHost.view(id).findViewById(R.id.widget_error)));

        // The fix is restored first so that the next error comes from the failed image list and
        // not from location.
        AppHost.setGpsFixAtDevice();
        // Failing the nowcast target-times list with HTTP 500 leaves no image address, so the
        // image-URL error is shown.
        server.fail("/bosai/jmatile/data/nowc/targetTimes_N1.json", 500);
        WidgetHost.fireAlarm(id);
        assertEquals(List.of(WidgetHost.app().getString(R.string.widget_get_image_url_failed)),
                AppHost.texts(WidgetHost.view(id).findViewById(R.id.widget_error)));
    }

    @Test
    public void widgetsUpdateOnTheAlarmTheRefreshButtonAndTheSystemsUpdate() throws Exception {
        final int id = WidgetHost.place(AmedesLargeAppWidgetProvider.class);
        WidgetHost.footer(WidgetHost.configure(AmedesLargeAppWidgetProvider.class, id), true);

        // Each route gets a new temperature, so each assertion shows a fresh fetch and not a value
        // left from the last update.
        setTemperature(21.5);
        WidgetHost.fireAlarm(id);
        assertEquals("21.5℃ (", temperature(id));

        setTemperature(22.5);
        // A click only queues the widget's pending intent, so settle() must run before the text is
        // read.
        WidgetHost.view(id).findViewById(R.id.widget_refresh).performClick();
        AppHost.settle();
        assertEquals("22.5℃ (", temperature(id));

        setTemperature(23.5);
        // The system update broadcast carries the id array, as a launcher sends it.
        WidgetHost.system(AmedesLargeAppWidgetProvider.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        assertEquals("23.5℃ (", temperature(id));
    }

    @Test
    public void aPlaceEnteredInTheSettingsIsUsedInsteadOfTheLocation() throws Exception {
        final int id = WidgetHost.place(AmedesSmallAppWidgetProvider.class);
        final PreferenceActivity config = WidgetHost.configure(AmedesSmallAppWidgetProvider.class, id);
        // Value "1" switches to a typed place and opens the manual-input dialog, which is fetched
        // as the latest dialog.
        WidgetHost.choose(config, KEY + "locationPreference" + id, "1");
        // The place field lives inside the ManualLocationInput view that the dialog holds.
        final ManualLocationInput input = ShadowDialog.getLatestDialog().findViewById(R.id.manualLocationInput);
        input.getEditText().setText("Shinjuku Station");
        final List<ImageButton> search = new ArrayList<>();
        WidgetHost.collect(input, ImageButton.class, search);
        // The search button is the first ImageButton found in the input view.
        search.get(0).performClick();
        AppHost.settle();
        // The device fix is removed before OK, so the address and warnings below can only come
        // from the typed place.
        AppHost.setGpsFix(null, null);
        WidgetHost.footer(config, true);

        final View widget = WidgetHost.view(id);
        // The address must name the typed place, with no location error shown and a single rain
        // frame drawn.
        assertTrue(AppHost.texts(widget.findViewById(R.id.widget_address)).get(0).contains("Shinjuku"));
        // Shinjuku's advisory, not Tokyo Station's warning.
        assertEquals(List.of("大雨"), AppHost.texts(widget.findViewById(R.id.widget_weather_advisory)));
        assertEquals(View.GONE, widget.findViewById(R.id.widget_weather_warning).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.widget_error).getVisibility());
        assertEquals(1, AppHost.texts(widget.findViewById(R.id.widget_parts_area)).size());
    }

    @Test
    public void aTapOpensTheHubWhereAPickIsDoneAndCanBeRemembered() throws Exception {
        final int id = WidgetHost.place(AmedesSmallAppWidgetProvider.class);
        WidgetHost.footer(WidgetHost.configure(AmedesSmallAppWidgetProvider.class, id), true);

        // With the default "Choose each time" action, a tap opens the hub, whose rows are listed
        // in order.
        assertTrue(WidgetHost.tapWidget(id, R.id.widget_base_small) instanceof OnClickActionHubActivity);
        assertEquals(List.of("Always use this action", "Open Amedes", "Open 1-hour nowcast", "Open lightning map",
                "Open past rainfall map", "Open forecast page", "Open weekly forecast page", "Open temperature page",
                "Open disaster prevention page", "Update widget", "Open widget settings", "Share widget",
                "Save widget as image", "Add an application…", "Add a web link…"), WidgetHost.rows());
        // The pick opens the nowcast screen in this app, which is then started and checked by its
        // text.
        WidgetHost.pick("Open 1-hour nowcast");
        final Activity app = WidgetHost.startNext();
        assertTrue(AppHost.texts(app.getWindow().getDecorView()).contains("1-hour rain nowcast"));

        // The installed app should then show up in the hub's "Add an application…" list under its
        // label.
        final ComponentName notes = WidgetHost.installApp("org.example.notes", "Notes");
        WidgetHost.tapWidget(id, R.id.widget_base_small);
        WidgetHost.pick("Add an application…");
        WidgetHost.pick("Notes");
        // An added entry goes right after the "Always use this action" row, ahead of the built-in
        // actions.
        assertEquals("Notes", WidgetHost.rows().get(1));
        WidgetHost.pick("Notes");
        assertEquals(notes, shadowOf(WidgetHost.app()).getNextStartedActivity().getComponent());

        // The web-link dialog needs both the address and the label fields filled before the
        // positive button is pressed.
        WidgetHost.tapWidget(id, R.id.widget_base_small);
        WidgetHost.pick("Add a web link…");
        final AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.urlEditText)).setText("https://example.org/rain");
        ((EditText) add.findViewById(R.id.labelEditText)).setText("Rain page");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // Added entries keep the order they were added in: "Notes" first, then "Rain page".
        assertEquals(List.of("Always use this action", "Notes", "Rain page"), WidgetHost.rows().subList(0, 3));
        final List<CheckBox> remember = new ArrayList<>();
        WidgetHost.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class, remember);
        // Checking the first CheckBox (remember) before the pick is what saves OPEN_WEB_LINK for
        // this widget.
        remember.get(0).performClick();
        WidgetHost.pick("Rain page");
        assertEquals(Uri.parse("https://example.org/rain"),
                shadowOf(WidgetHost.app()).getNextStartedActivity().getData());
        assertEquals(OnClickAction.OPEN_WEB_LINK, OnClickActionPreferenceModel.load(id, WidgetHost.app()));

        // With the action remembered, a plain tap on the widget opens the link directly with no
        // hub.
        WidgetHost.view(id).findViewById(R.id.widget_base_small).performClick();
        AppHost.settle();
        assertEquals(Uri.parse("https://example.org/rain"),
                shadowOf(WidgetHost.app()).getNextStartedActivity().getData());
    }

    @Test
    public void theWidgetIsSharedAndSavedAsAPicture() throws Exception {
        final int id = WidgetHost.place(AmedesLargeAppWidgetProvider.class);
        PreferenceActivity config = WidgetHost.configure(AmedesLargeAppWidgetProvider.class, id);
        // The tap-action setting opens a list, and the pick that follows closes it with "Share
        // widget".
        WidgetHost.tap(config, TAP_ACTION);
        WidgetHost.pick("Share widget");
        WidgetHost.footer(config, true);

        // Sharing first asks how to show the address, and the pick must be made before anything is
        // drawn.
        assertTrue(WidgetHost.tapWidget(id, R.id.widget_base_large) instanceof WidgetShareActivity);
        WidgetHost.pick("Shortened address");
        assertEquals(WidgetHost.app().getString(R.string.share_will_open_share_after_widget_update),
                ShadowToast.getTextOfLatestToast());
        // The last broadcast is the one checked, because placing and updating the widget sent
        // earlier ones.
        final List<Intent> sent = shadowOf(WidgetHost.app()).getBroadcastIntents();
        assertEquals(WidgetMessageBody.AddressDisplayPolicy.SHORTEN, sent.get(sent.size() - 1)
                .getSerializableExtra("info.evravo.amedes.widget.image.address.display_policy"));
        // The widget drawn again, as the picture handed on (Robolectric's MediaStore then gives the bitmap
        // activities a stand-in of it).
        final Intent toShare = shadowOf(WidgetHost.app()).peekNextStartedActivity();
        // The share only starts after the widget is drawn again, with the chosen address policy
        // applied.
        assertEquals(BitmapShareActivity.class.getName(), toShare.getComponent().getClassName());
        final Bitmap drawn = WidgetHost.picture(toShare);
        // A large widget is wider than it is tall, so its picture must be too.
        assertTrue(drawn.getWidth() > drawn.getHeight());
        WidgetHost.startNext();
        final Intent send = shadowOf(WidgetHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".png"));

        // The widget's settings button opens its settings screen, reused here to switch the tap
        // action to saving.
        config = (PreferenceActivity) WidgetHost.tapWidget(id, R.id.widget_config);
        WidgetHost.tap(config, TAP_ACTION);
        WidgetHost.pick("Save widget as image");
        WidgetHost.footer(config, true);
        WidgetHost.view(id).findViewById(R.id.widget_refresh).performClick();
        AppHost.settle();
        // The refresh button only updates the widget; it must not start the save.
        assertNull(shadowOf(WidgetHost.app()).getNextStartedActivity());

        // The save picture comes from the same widget, so it should be the same width as the
        // shared one.
        WidgetHost.view(id).findViewById(R.id.widget_base_large).performClick();
        AppHost.settle();
        final Intent toSave = shadowOf(WidgetHost.app()).peekNextStartedActivity();
        assertEquals(BitmapSaveActivity.class.getName(), toSave.getComponent().getClassName());
        assertEquals(drawn.getWidth(), WidgetHost.picture(toSave).getWidth());
        // The save screen first asks for write access to external storage, and the grant is then
        // fed back by hand.
        final Activity save = WidgetHost.startNext();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(save).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(WidgetHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // {0, 0} is PERMISSION_GRANTED for both permissions, matching the grant made just above.
        save.onRequestPermissionsResult(shadowOf(save).getLastRequestedPermission().requestCode,
                shadowOf(save).getLastRequestedPermission().requestedPermissions, new int[] {0, 0});
        AppHost.settle();
        // Two confirmation dialogs come one after the other, and settle() between them lets the
        // second appear.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(WidgetHost.app().getString(R.string.save_widget_image_success_message),
                ShadowToast.getTextOfLatestToast());
        // Exactly one PNG, and not empty, must land in external storage.
        final File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void theAppMenusWidgetConfigOpensTheWidgetsSettings() throws Exception {
        final int small = WidgetHost.place(AmedesSmallAppWidgetProvider.class);
        final AmedesActivity app = AppHost.launch().get();
        // The menu item is present even with only one widget placed.
        assertNotNull(shadowOf(app).getOptionsMenu().findItem(R.id.main_view_widget_config));
        // Earlier starts are cleared so that the next started activity is the one the menu click
        // opened.
        shadowOf(WidgetHost.app()).clearNextStartedActivities();
        shadowOf(app).clickMenuItem(R.id.main_view_widget_config);
        AppHost.settle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AmedesSmallWidgetConfigActivity.class.getName(), next.getComponent().getClassName());
        // With a single widget, the menu goes straight to that widget's settings and passes its id
        // as the extra.
        assertEquals(small, next.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // A second widget makes the menu show a list, one row per widget type with its count,
        // instead of opening settings.
        final int large = WidgetHost.place(AmedesLargeAppWidgetProvider.class);
        shadowOf(app).clickMenuItem(R.id.main_view_widget_config);
        AppHost.settle();
        final ListView list = app.findViewById(R.id.widgetConfigListView);
        assertEquals(List.of("Small widget (1)", "Large widget (1)"), AppHost.texts(list));
        // Position 1 is the large-widget row, so its settings activity opens with the large
        // widget's id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(AmedesLargeWidgetConfigActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(large, next.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void eachWidgetHasItsOwnAlarmWhichRemovingTheWidgetCancels() throws Exception {
        final int removed = WidgetHost.place(AmedesSmallAppWidgetProvider.class);
        final PreferenceActivity config = WidgetHost.configure(AmedesSmallAppWidgetProvider.class, removed);
        WidgetHost.choose(config, ContentTypePreferenceModel.KEY + removed, "3");
        WidgetHost.footer(config, true);
        final int kept = WidgetHost.place(AmedesSmallAppWidgetProvider.class);
        WidgetHost.footer(WidgetHost.configure(AmedesSmallAppWidgetProvider.class, kept), true);
        // The update alarm wakes the device, as checked on the RTC_WAKEUP type.
        assertEquals(AlarmManager.RTC_WAKEUP, WidgetHost.alarmsOf(removed).get(0).getType());
        // Each firing is recorded as the widget's last update (settings OK resets it to -1).
        final long before = System.currentTimeMillis();
        // before is read ahead of the firing, so the stored time must be at least that value.
        WidgetHost.fireAlarm(kept);
        assertTrue(LastUpdatePreferenceModel.load(kept, WidgetHost.app()) >= before);
        // The removed widget was only confirmed and never fired, so it still holds -1.
        assertEquals(-1L, LastUpdatePreferenceModel.load(removed, WidgetHost.app()));

        // Cleared so that startNext picks up the settings screen that the delete broadcast starts.
        shadowOf(WidgetHost.app()).clearNextStartedActivities();
        WidgetHost.system(AmedesSmallAppWidgetProvider.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {removed}));
        assertTrue(WidgetHost.alarmsOf(removed).isEmpty());
        assertEquals(1, WidgetHost.alarmsOf(kept).size());
        // The settings screen is told and drops the widget's settings.
        assertTrue(WidgetHost.startNext().isFinishing());
        // The content type had been set to "3", so loading the default shows the delete dropped
        // that stored value.
        assertEquals(ContentTypePreferenceModel.DEFAULT_VALUE,
                ContentTypePreferenceModel.load(removed, WidgetHost.app()));
    }

    private static int hour(String caption) {
        return Integer.parseInt(caption.replace("\uff5e", "").split(":")[0]) % 24;
    }

    /**
     * Deep-copies the scenario so the saved original stays unchanged, then sets "temp" on the
     * first station.
     */
    private void setTemperature(double value) {
        final JsonObject changed = scenario.deepCopy();
        changed.getAsJsonArray("stations").get(0).getAsJsonObject().addProperty("temp", value);
        server.setScenario(changed);
    }

    /**
     * Returns the temperature view's first text, such as "21.5℃ (".
     */
    private static String temperature(int id) {
        return AppHost.texts(WidgetHost.view(id).findViewById(R.id.widget_temperature)).get(0);
    }
}
