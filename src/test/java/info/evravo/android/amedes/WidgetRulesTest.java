/*
 * Checks the rules the widget jobs rest on: each widget keeps its own settings starting from the
 * same defaults, Cancel discards changes, each saved tap action produces its intent, and a share
 * or save waits only for what the widget shows. setTapAction writes the action straight to
 * preferences and then sends the widget's update broadcast so that its click target is rebuilt;
 * tap clicks the small widget's base and settles. Only server failures are reset after each test,
 * because no test here edits the scenario.
 */
package info.evravo.android.amedes;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import info.evravo.android.amedes.daemon.common.model.pref.OnClickActionPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.OnClickActionPreferenceModel.OnClickAction;
import info.evravo.android.amedes.daemon.common.model.pref.UpdateIntervalPreferenceModel;
import info.evravo.android.amedes.daemon.widget.model.entity.WidgetMessageBody;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetBackgroundColorPreferenceModel;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetWarningPreferenceModel;
import info.evravo.android.amedes.hub.BitmapSaveActivity;
import info.evravo.android.amedes.hub.BitmapShareActivity;
import info.evravo.android.amedes.hub.OnClickActionHubActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the widget jobs rest on: per-widget settings, the tap actions' intents, the share's wait. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    /**
     * Same key layout as in WidgetJobsTest: setting name plus widget id, except the bare
     * tap-action key.
     */
    private static final String KEY = "info.evravo.android.amedes.widget.model.pref.";
    private static final String TAP_ACTION = KEY + "widgetOnClickAction";

    @Before
    public void setUp() throws Exception {
        // The returned server is not kept, and later calls fetch it again where a test needs it.
        AppHost.server();
        AppHost.grantPermissions();
        AppHost.setGpsFixAtDevice();
    }

    @After
    public void clearFailures() throws Exception {
        // Endpoint failures set by one test would otherwise break the lookups of the next.
        AppHost.server().clearFailures();
    }

    @Test
    public void settingsAreKeptPerWidgetFromTheirDefaultsAndCancelPutsThemBack() throws Exception {
        // The first widget is confirmed with a 10-minute interval, "Update widget" as its tap
        // action, and warnings off.
        final int first = WidgetHost.place(AmedesLargeAppWidgetProvider.class);
        PreferenceActivity config = WidgetHost.configure(AmedesLargeAppWidgetProvider.class, first);
        assertDefaults(config, first);
        // 600000 ms is 10 minutes.
        WidgetHost.choose(config, KEY + "updateInterval" + first, "600000");
        WidgetHost.tap(config, TAP_ACTION);
        WidgetHost.pick("Update widget");
        WidgetHost.tap(config, KEY + "WidgetWarningPrefenceModel" + first);
        WidgetHost.footer(config, true);

        // The second widget must still show the defaults, so the first widget's choices did not
        // leak into it.
        final int second = WidgetHost.place(AmedesLargeAppWidgetProvider.class);
        config = WidgetHost.configure(AmedesLargeAppWidgetProvider.class, second);
        assertDefaults(config, second);
        WidgetHost.choose(config, KEY + "updateInterval" + second, "3600000");
        // footer(config, false) cancels: the 3600000 choice is dropped and the default of 900000
        // ms (15 minutes) loads back, with no alarm set.
        WidgetHost.footer(config, false);
        // 900000 ms is the 15 minutes shown as the default summary.
        assertEquals(900000L, UpdateIntervalPreferenceModel.load(second, WidgetHost.app()));
        assertTrue(WidgetHost.alarmsOf(second).isEmpty());

        // The first widget's confirmed values are unaffected by the second widget's cancel.
        assertEquals(600000L, UpdateIntervalPreferenceModel.load(first, WidgetHost.app()));
        assertEquals(OnClickAction.UPDATE_WIDGET, OnClickActionPreferenceModel.load(first, WidgetHost.app()));
        assertFalse(new WidgetWarningPreferenceModel().load(first, WidgetHost.app()));
    }

    /**
     * Checks the default summaries and that the four display boxes are checked while sleep mode is
     * not; the tap-action key is the bare one.
     */
    private static void assertDefaults(PreferenceActivity config, int id) {
        assertEquals("Every 1 hour", summary(config, KEY + "WidgetForecastIntervalPrefenceModel" + id));
        assertEquals("15 minutes", summary(config, KEY + "updateInterval" + id));
        assertEquals("Choose each time", summary(config, TAP_ACTION));
        assertEquals("Use GPS / network location", summary(config, KEY + "locationPreference" + id));
        for (String shown : List.of("WidgetRainfallProbabilityPreferenceModel", "WidgetTemperaturePrefenceModel",
                "WidgetWarningPrefenceModel", "WidgetAddressPrefenceModel")) {
            assertTrue(shown, ((CheckBoxPreference) config.findPreference(KEY + shown + id)).isChecked());
        }
        // Sleep mode is the one box here that starts unchecked.
        assertFalse(((CheckBoxPreference) config.findPreference(KEY + "SleepModePreferenceModel" + id)).isChecked());
    }

    @Test
    public void eachTapActionGetsItsIntent() throws Exception {
        final int id = WidgetHost.place(AmedesSmallAppWidgetProvider.class);
        WidgetHost.footer(WidgetHost.configure(AmedesSmallAppWidgetProvider.class, id), true);

        // The tap starts a kick intent whose action ends with the widget id and which carries the
        // action's int code.
        setTapAction(id, OnClickAction.OPEN_THUNDER_MAP);
        tap(id);
        final Intent kick = shadowOf(WidgetHost.app()).peekNextStartedActivity();
        // The id suffix keeps each widget's kick action different from the others'.
        assertEquals("info.evravo.amedes.action.kickedFromWidget" + id, kick.getAction());
        assertEquals(OnClickAction.OPEN_THUNDER_MAP.getAction(),
                kick.getIntExtra("info.evravo.amedes.widget.action", -1));
        assertTrue(AppHost.texts(WidgetHost.startNext().getWindow().getDecorView())
                .contains(WidgetHost.app().getString(R.string.thunder_map_title)));

        // The disaster-prevention action opens a web page whose URI is matched exactly.
        setTapAction(id, OnClickAction.OPEN_BOSAI_PAGE);
        tap(id);
        assertEquals(Uri.parse("https://www.jma.go.jp/bosai/#area_type=class20s&area_code=1310100&pattern=default"),
                shadowOf(WidgetHost.app()).getNextStartedActivity().getData());

        // Both lists are cleared so that "no activity" and "first broadcast" refer only to this
        // tap.
        setTapAction(id, OnClickAction.UPDATE_WIDGET);
        shadowOf(WidgetHost.app()).clearNextStartedActivities();
        shadowOf(WidgetHost.app()).clearBroadcastIntents();
        tap(id);
        // The update action starts no activity; it only sends a broadcast with the id in its
        // action, addressed to the small provider.
        assertNull(shadowOf(WidgetHost.app()).getNextStartedActivity());
        final Intent update = shadowOf(WidgetHost.app()).getBroadcastIntents().get(0);
        assertEquals("info.evravo.amedes.widtet.action.update" + id, update.getAction());
        assertEquals(AmedesSmallAppWidgetProvider.class.getName(), update.getComponent().getClassName());

        // A saved "open the settings" is not a tap action: the hub opens instead.
        setTapAction(id, OnClickAction.OPEN_WIDGET_SETTING);
        // OPEN_WIDGET_SETTING is saved, but a tap still opens the hub.
        assertTrue(WidgetHost.tapWidget(id, R.id.widget_base_small) instanceof OnClickActionHubActivity);
        // The bare key stands for every widget without its own.
        PreferenceManager.getDefaultSharedPreferences(WidgetHost.app()).edit().putString(TAP_ACTION, "2").commit();
        // id + 1 has no value of its own, so it falls back to the bare key's "2", which loads as
        // UPDATE_WIDGET.
        assertEquals(OnClickAction.UPDATE_WIDGET, OnClickActionPreferenceModel.load(id + 1, WidgetHost.app()));
    }

    @Test
    public void aShareWaitsOnlyForWhatTheWidgetShows() throws Exception {
        final int id = WidgetHost.place(AmedesSmallAppWidgetProvider.class);
        final PreferenceActivity config = WidgetHost.configure(AmedesSmallAppWidgetProvider.class, id);
        // Unchecking all four display boxes leaves the widget with no address, probability,
        // temperature or warning shown.
        for (String shown : List.of("WidgetRainfallProbabilityPreferenceModel", "WidgetTemperaturePrefenceModel",
                "WidgetWarningPrefenceModel", "WidgetAddressPrefenceModel")) {
            WidgetHost.tap(config, KEY + shown + id);
        }
        WidgetHost.footer(config, true);
        setTapAction(id, OnClickAction.SHARE_WIDGET);

        shadowOf(WidgetHost.app()).clearBroadcastIntents();
        // The share starts from the widget's own tap, without the address question that a shown
        // address would raise.
        WidgetHost.tapWidget(id, R.id.widget_base_small);
        // No address shown, so no question about it.
        assertEquals(WidgetMessageBody.AddressDisplayPolicy.NO_DISPLAY, shadowOf(WidgetHost.app()).getBroadcastIntents()
                .get(0).getSerializableExtra("info.evravo.amedes.widget.image.address.display_policy"));
        // With no question to answer, the share screen starts straight away.
        assertTrue(WidgetHost.startNext() instanceof BitmapShareActivity);
    }

    /** As the hub does when its choice is remembered: the action saved, then the widget updated. */
    private static void setTapAction(int id, OnClickAction action) {
        // Saving alone does not change the widget; the broadcast that follows makes it apply the
        // new action.
        OnClickActionPreferenceModel.save(id, action, WidgetHost.app());
        // The action string plus the id matches the update action the provider sends, as checked
        // in eachTapActionGetsItsIntent.
        WidgetHost.app().sendBroadcast(new Intent(WidgetHost.app(), AmedesSmallAppWidgetProvider.class)
                .setAction("info.evravo.amedes.widtet.action.update" + id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        AppHost.settle();
    }

    /**
     * Clicks widget_base_small, so this helper fits small widgets only.
     */
    private static void tap(int id) {
        WidgetHost.view(id).findViewById(R.id.widget_base_small).performClick();
        AppHost.settle();
    }

    private static String summary(PreferenceActivity config, String key) {
        // Reads the preference summary shown on screen, such as "15 minutes".
        return config.findPreference(key).getSummary().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePictureShowsTheWidgetOnItsBackground() throws Exception {
        // Sets the tap action to save as image, then taps, so the drawn picture is ready to read.
        final int id = WidgetHost.place(AmedesSmallAppWidgetProvider.class);
        WidgetHost.footer(WidgetHost.configure(AmedesSmallAppWidgetProvider.class, id), true);
        setTapAction(id, OnClickAction.SAVE_WIDGET_AS_IMAGE);
        tap(id);
        // The picture is the widget as the home screen draws it, on its background colour.
        final Bitmap picture = WidgetHost.picture(shadowOf(WidgetHost.app()).peekNextStartedActivity());
        // Pixel (0, 0) is the corner, which shows the background and none of the widget's content.
        assertEquals(WidgetBackgroundColorPreferenceModel.load(id, WidgetHost.app()), picture.getPixel(0, 0));
    }

    @Test
    public void aFailedTemperatureOrWarningLookupIsSharedOrSavedAsShown() throws Exception {
        final int id = WidgetHost.place(AmedesSmallAppWidgetProvider.class);
        WidgetHost.footer(WidgetHost.configure(AmedesSmallAppWidgetProvider.class, id), true);
        // The share and the save wait for the lookups, and a failed one shows its error in the picture.
        setTapAction(id, OnClickAction.SHARE_WIDGET);
        // Failing the station-data path breaks the temperature lookup; the share still goes ahead,
        // and the widget shows the error text.
        AppHost.server().fail("/bosai/amedas/data/point/", 500);
        WidgetHost.tapWidget(id, R.id.widget_base_small);
        WidgetHost.pick("Shortened address");
        assertEquals(List.of(WidgetHost.app().getString(R.string.error_failed_to_get_temperature)),
                AppHost.texts(WidgetHost.view(id).findViewById(R.id.widget_temperature)));
        assertTrue(WidgetHost.startNext() instanceof BitmapShareActivity);

        // The temperature failure is cleared first, so only the warning lookup fails in this half.
        AppHost.server().clearFailures();
        AppHost.server().fail("/bosai/warning/data/warning/", 500);
        setTapAction(id, OnClickAction.SAVE_WIDGET_AS_IMAGE);
        shadowOf(WidgetHost.app()).clearNextStartedActivities();
        tap(id);
        // The warning error text shows in the advisory view, and the save screen still starts.
        assertEquals(List.of(WidgetHost.app().getString(R.string.error_failed_to_get_warning)),
                AppHost.texts(WidgetHost.view(id).findViewById(R.id.widget_weather_advisory)));
        assertTrue(WidgetHost.startNext() instanceof BitmapSaveActivity);
    }
}
