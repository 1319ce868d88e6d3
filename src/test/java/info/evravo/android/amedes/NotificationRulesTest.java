/*
 * Drives the notification provider of a rain and weather app under Robolectric and checks the
 * rules behind its alarms and content texts. setUp registers ID as a daemon id of the provider and
 * keeps the stub server's scenario, which restoreScenario sets back after each test because
 * several tests change it. Each test saves preferences for ID, then either sends the
 * rainfall-alarm message through a new message router (kick) or broadcasts the provider's update
 * action (update). It then reads what was posted under notification id 0 for alarms, ID for
 * content, or Integer.MAX_VALUE for warnings. Alarm hours are saved as clock times relative to
 * now, so the outcomes do not depend on the hour the suite runs.
 */
package info.evravo.android.amedes;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import info.evravo.amedes.common.model.entity.WeatherWarningEntity;
import info.evravo.amedes.ported.cnst.RainfallAmountList;
import info.evravo.android.amedes.daemon.common.ctrl.msg.AmedesDaemonMessageTypeEnum;
import info.evravo.android.amedes.daemon.common.model.entity.RainfallInfoEntity;
import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel.ContentType;
import info.evravo.android.amedes.daemon.common.model.pref.ForecastAlarmConditionPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.ForecastAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmConditionPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmTimePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmTargetPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmTargetPreferenceModel.WeatherWarning;
import info.evravo.android.amedes.daemon.notify.ctrl.msg.AmedesNotifyMessageRouter;
import info.evravo.android.chocochip.ctrl.AppWidgetControllerMessageBody;
import info.evravo.android.chocochip.ctx.ChocoChipContext;
import info.evravo.android.chocochip.model.pref.DaemonIdPreferenceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the notification jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest {
    /**
     * Used as the daemon id, the key for every saved preference, the suffix of the update action
     * and the id of the content notification.
     */
    private static final int ID = 1;
    private static final long HOUR = 3600_000L;

    private Context context;
    private NotificationManager notifications;
    private StubServer server;
    private JsonObject original;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        original = server.scenario();
        AppHost.grantPermissions();
        AppHost.setGpsFixAtDevice();
        context = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Stores ID in the daemon id list kept under the provider's class name; the nextId test
        // below counts on ID being the one stored id.
        new DaemonIdPreferenceModel(AmedesNotifyProvider.class.getName(), null, context).add(ID);
        NotificationJobsTest.forgetDaemonState();
    }

    @After
    public void restoreScenario() {
        // Puts back the scenario read in setUp, so edits to the rain cells or warnings do not leak
        // into the next test.
        server.setScenario(original);
    }

    @Test
    public void alarmHoursAreInclusiveAndMayRunAcrossMidnight() {
        // Relative to now, so each window holds the same meaning whatever the hour; the ones whose
        // start comes after their end run across midnight.
        assertTrue(inAlarmHours(-60, 60));
        assertFalse(inAlarmHours(60, 120));
        assertFalse(inAlarmHours(-120, -60));
        // Start is now−1h and end is now−2h, so the window runs across midnight and leaves out
        // only the hour from now−2h to now−1h; now is inside it.
        assertTrue(inAlarmHours(-60, -120));
        // Start now+1h and end now−1h: the window across midnight leaves out the two hours around
        // now.
        assertFalse(inAlarmHours(60, -60));
        // Both ends format to the current minute, so this passes only because the bounds are
        // inclusive.
        assertTrue(inAlarmHours(0, 0));
        assertTrue(inAlarmHours(0, 60));
    }

    @Test
    public void rainAlarmConditionsAndAlreadyToldFlags() {
        new RainBeginningAlarmPreferenceModel().save(true, ID, context);
        new ForecastAlarmPreferenceModel().save(true, ID, context);
        // Conditions are saved as plain numbers for ID; the texts asserted below show which
        // rainfall bands reach them.
        RainBeginningAlarmConditionPreferenceModel.save(10, ID, context);
        ForecastAlarmConditionPreferenceModel.save(20, ID, context);
        saveAlarmHours(-60, 60);
        final long now = System.currentTimeMillis();
        // The list is not in time order. The expected span runs from now+1h to now+2h, the third
        // entry, so the time of each entry decides the span, not its place in the list.
        final List<RainfallInfoEntity> forecasts = Arrays.asList(
                rain(now + HOUR, 2), rain(now + 3 * HOUR, 5), rain(now + 2 * HOUR, 4));

        // Below the rain condition now; the earliest forecast reaching its condition is told.
        kick(rain(now, 2), forecasts);
        assertEquals("Rain forecast", title(alarm()));
        assertEquals("20–30 mm/h of rain expected at " + hours(now + HOUR, now + 2 * HOUR), text(alarm()));
        // kick cancels id 0 first, so a null here means the same input posted nothing new: the
        // forecast is told only once.
        kick(rain(now, 2), forecasts);
        assertNull(alarm());

        // Reaching the condition tells the rain once.
        kick(rain(now, 3), forecasts);
        assertEquals("Rain has started", title(alarm()));
        assertEquals("It is raining now (10–20 mm/h)", text(alarm()));
        kick(rain(now, 3), forecasts);
        assertNull(alarm());

        // Once the rain and the forecast are gone, both are told again.
        kick(rain(now, -1), new ArrayList<>());
        // No current rain and no forecasts posts nothing, but it clears both already-told flags,
        // so the next two kicks are told again.
        assertNull(alarm());
        kick(rain(now, 7), new ArrayList<>());
        // A band with no upper bound prints an open range.
        assertEquals("It is raining now (80– mm/h)", text(alarm()));
        kick(rain(now, -1), forecasts);
        assertEquals("Rain forecast", title(alarm()));

        // Outside the alarm hours nothing is told.
        saveAlarmHours(60, 120);
        // This kick with no rain first clears the flags, so the null below can only come from the
        // hours, which now start an hour ahead.
        kick(rain(now, -1), new ArrayList<>());
        kick(rain(now, 3), forecasts);
        assertNull(alarm());
    }

    @Test
    public void forecastAlarmIsToldOnceForContentThatNeedsNoRainImage() {
        // Moves the scenario's first rain cell to minutes 60 to 240, so the device has a forecast
        // but no rain now.
        setRainAtDeviceFrom(60);
        ContentTypePreferenceModel.save(ID, ContentType.MAX_TEMPERATURE, context);
        new RainBeginningAlarmPreferenceModel().save(true, ID, context);
        new ForecastAlarmPreferenceModel().save(true, ID, context);
        saveAlarmHours(-60, 60);

        update();
        assertEquals("Rain forecast", title(alarm()));
        // The second update refetches the same forecast; id 0 was cancelled, so null shows the
        // flag kept it from being told twice.
        update();
        assertNull(alarm());
    }

    @Test
    public void warningTargetsPassASpecialWarningWithItsWarningKind() {
        WeatherWarningAlarmTargetPreferenceModel.save(Arrays.asList(
                new WeatherWarning(2, "大雨", "Heavy Rain"), new WeatherWarning(1, "雷", "Thunder"),
                new WeatherWarning(1, "暴風", "Storm")), ID, context);
        final WeatherWarningEntity entity = new WeatherWarningEntity();
        entity.getSpecialWarnings().addAll(Arrays.asList("大雨", "暴風"));
        entity.getWarnings().add("洪水");
        entity.getAdvisories().addAll(Arrays.asList("雷", "強風"));

        // Traced: 大雨 is a special warning and comes back with kind 3; 雷 is an advisory and comes
        // back with kind 1; 暴風 is not passed, though it is listed as special. 洪水 and 強風 have no
        // target. The passed entries carry null for the third field.
        final List<WeatherWarning> passed = WeatherWarningAlarmTargetPreferenceModel.filter(entity, ID, context);
        final List<WeatherWarning> expected = Arrays.asList(new WeatherWarning(3, "大雨", null), new WeatherWarning(1, "雷", null));
        assertEquals(expected, passed);

        // Through the notification: a special warning gives the emergency title.
        final JsonObject scenario = server.scenario();
        final JsonArray special = new JsonArray();
        final JsonObject heavyRain = new JsonObject();
        heavyRain.addProperty("code", "33");
        heavyRain.addProperty("status", "発表");
        special.add(heavyRain);
        // Puts a one-entry special list under that area key in the scenario's warnings, so the
        // next update's fetch returns it.
        scenario.getAsJsonObject("warnings").add("1310100", special);
        server.setScenario(scenario);
        new WeatherWarningAlarmPreferenceModel().save(true, ID, context);
        saveAlarmHours(-60, 60);
        ContentTypePreferenceModel.save(ID, ContentType.RAIN_PROBABILITY, context);
        update();
        // The warning notification has its own id, Integer.MAX_VALUE, which update cancels before
        // it broadcasts.
        final Notification told = shadowOf(notifications).getNotification(Integer.MAX_VALUE);
        assertEquals("Emergency warning: 千代田区", title(told));
        assertEquals("Heavy Rain", text(told));
    }

    @Test
    public void contentTypeTexts() {
        // A heavier cell reaches the device in two hours, after the current rain.
        final JsonObject scenario = server.scenario();
        // deepCopy makes the added cell separate from the first one, so changing its amount and
        // minutes leaves the original cell unchanged.
        final JsonObject heavy = scenario.getAsJsonArray("rain").get(0).getAsJsonObject().deepCopy();
        heavy.addProperty("mmPerHour", 35);
        heavy.addProperty("fromMin", 100);
        heavy.addProperty("toMin", 200);
        scenario.getAsJsonArray("rain").add(heavy);
        server.setScenario(scenario);
        // Matches two H:mm clock times joined by a full-width tilde.
        final String span = "forecast for \\d{1,2}:\\d\\d～\\d{1,2}:\\d\\d";

        // The heaviest rain in the forecast is the added 35 mm/h cell, which the text and icon
        // place in the 30～50 band.
        assertContent(ContentType.MOST_AMOUNT_OF_RAINFALL, "Heaviest rain",
                "30～50mm " + span, "notification_amount_30_50_small");
        assertContent(ContentType.SIX_HOUR_FUTURE_RAINFALL, "Rain in 6 hours",
                "No rain " + span, "notification_amount_0_small");
        // Content that is not about rainfall still passes an icon name; both of these last cases
        // expect notification_error.
        assertContent(ContentType.RAIN_PROBABILITY, "Precipitation probability",
                "\\d{1,3}% \\(\\d{1,2}-\\d{1,2}\\) 東京都東京地方", "notification_error");
        assertContent(ContentType.MIN_TEMPERATURE, "Minimum temperature",
                "14\\.2℃ \\(18\\.0℃ / 9\\.5℃\\) 東京", "notification_error");
    }

    @Test
    public void aNewNotificationsIdPassesOverAnExtraLargeWidgetsId() {
        // Notification 1 is stored, so the next would be 2; an extra-large widget holds 2.
        shadowOf(WidgetHost.manager()).bindAppWidgetId(ID + 1,
                new ComponentName(context, AmedesXLargeAppWidgetProvider.class));
        // ID is stored, so the next candidate is ID+1. The extra-large widget holds that, so
        // nextId goes on to ID+2.
        assertEquals(ID + 2, new AmedesNotifyProvider().getModel(context).nextId());
    }

    // ---- helpers ----

    private boolean inAlarmHours(int startMinutes, int endMinutes) {
        saveAlarmHours(startMinutes, endMinutes);
        // Reads back the times just saved and compares them with the current clock.
        return new RainBeginningAlarmTimePreferenceModel().isAlarmEnabledNow(ID, context);
    }

    /** Saves the alarm hours as the settings screen does, as minutes from now. */
    private void saveAlarmHours(int startMinutes, int endMinutes) {
        // H gives hours 0–23 and the pattern drops seconds, so a bound falls on the start of its
        // minute.
        final SimpleDateFormat format = new SimpleDateFormat("H:mm");
        final long now = System.currentTimeMillis();
        final RainBeginningAlarmTimePreferenceModel model = new RainBeginningAlarmTimePreferenceModel();
        // The L makes the minute product long arithmetic before it is added to the epoch millis.
        model.saveStartTime(format.format(new Date(now + startMinutes * 60_000L)), ID, context);
        model.saveEndTime(format.format(new Date(now + endMinutes * 60_000L)), ID, context);
    }

    /** A rainfall at the time in the band of that index in the band list, or none for -1. */
    private static RainfallInfoEntity rain(long time, int band) {
        final RainfallInfoEntity rain = new RainfallInfoEntity();
        // A time at or before now is marked as the current reading; later times are forecasts.
        rain.setCurrent(time <= System.currentTimeMillis());
        rain.setDate(new Date(time));
        // Band −1 gives a null amount, which the tests use as no rain.
        rain.setAmount(band < 0 ? null : RainfallAmountList.list[band]);
        return rain;
    }

    /** Hands the rain to the notification's alarm controller as an update does. */
    private void kick(RainfallInfoEntity current, List<RainfallInfoEntity> forecasts) {
        // Clears id 0 so that alarm() afterwards sees only what this kick posted.
        notifications.cancel(0);
        final AmedesNotifyMessageRouter router = new AmedesNotifyMessageRouter();
        router.init();
        // A new router is made for each kick, and init must run before the context uses it; the
        // message goes to ID's daemon.
        final ChocoChipContext daemon = new ChocoChipContext(context, router, R.class, AmedesNotifyProvider.class, ID, null);
        final Location location = new Location("gps");
        // The body's array order is current rain, forecast list, location.
        daemon.getGlobalMessageHandler().sendMessage(AmedesDaemonMessageTypeEnum.RAINFALL_ALARM_KICKED,
                new AppWidgetControllerMessageBody(daemon, new Object[] {current, forecasts, location}));
        // Runs the work the message queued before the caller reads notifications.
        AppHost.settle();
    }

    private void update() {
        notifications.cancel(0);
        // Clears the alarm and warning ids; the content notification at ID is simply replaced by
        // the next post.
        notifications.cancel(Integer.MAX_VALUE);
        // The action ends with ID and the extra names the same id, as the provider's own update
        // broadcast does.
        context.sendBroadcast(new Intent(context, AmedesNotifyProvider.class)
                .setAction("info.evravo.amedes.widtet.action.update" + ID).putExtra("appWidgetId", ID));
        AppHost.settle();
    }

    private void assertContent(ContentType type, String title, String text, String icon) {
        ContentTypePreferenceModel.save(ID, type, context);
        update();
        final Notification shown = shadowOf(notifications).getNotification(ID);
        assertEquals(title, title(shown));
        // matches needs the whole text to fit the pattern; the actual text is the failure message.
        assertTrue(text(shown), text(shown).matches(text));
        // Compares the small icon's resource entry name, so the test does not depend on generated
        // resource ids.
        assertEquals(icon, context.getResources().getResourceEntryName(shown.getSmallIcon().getResId()));
    }

    private void setRainAtDeviceFrom(Integer fromMinute) {
        final JsonObject scenario = server.scenario();
        final JsonObject cell = scenario.getAsJsonArray("rain").get(0).getAsJsonObject();
        // With null, the cell runs from minute −180 to −120, which lies wholly in the past.
        cell.addProperty("fromMin", fromMinute == null ? -180 : fromMinute);
        cell.addProperty("toMin", fromMinute == null ? -120 : 240);
        server.setScenario(scenario);
    }

    private Notification alarm() {
        return shadowOf(notifications).getNotification(0);
    }

    private static String hours(long start, long end) {
        // k gives hours 1–24, so the expected text prints midnight as 24:00, unlike the H:mm used
        // to save alarm hours.
        final SimpleDateFormat format = new SimpleDateFormat("k:mm");
        return format.format(new Date(start)) + "～" + format.format(new Date(end));
    }

    private static String title(Notification notification) {
        // String.valueOf turns a missing extra into the text "null", so comparisons fail with a
        // message and do not throw.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
