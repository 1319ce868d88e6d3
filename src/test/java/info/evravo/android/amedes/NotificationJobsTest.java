/*
 * Robolectric tests that run the notification feature the way a user does: each test opens the
 * notify settings from the main activity's menu, changes preferences by clicking list rows and
 * dialogs, and presses OK. It then passes the settings activity's result back to the main activity
 * by hand, because Robolectric does not do that itself. The checks read the shadow
 * NotificationManager and shadow AlarmManager, and the alarms are filtered by an action that ends
 * in the notification's id. Data comes from a stub server whose JSON scenario the tests edit and
 * resend through `scenario`; the object read first, `original`, is resent after each test. Each
 * test starts from cleared daemon state.
 */
package info.evravo.android.amedes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;

import info.evravo.android.amedes.common.view.parts.NumberPicker;
import info.evravo.android.amedes.daemon.common.ctrl.DaemonControllerBase;
import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.AlarmLedColorConfigDialogPreference;
import info.evravo.android.amedes.hub.OnClickActionHubActivity;
import info.evravo.android.chocochip.model.pref.DaemonIdPreferenceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;
import java.util.List;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification jobs as a user runs them: the app's notify config, AmedesNotifyProvider, its
 * settings screen, the alarms, the hub, the device monitor service and the boot receiver, driven
 * by the host (NotificationManager, AlarmManager and service shadows).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    private Context context;
    private NotificationManager notifications;
    private AlarmManager alarms;
    /**
     * Stub server whose JSON scenario is the data the daemons fetch; a scenario change counts only
     * once it is sent back with setScenario.
     */
    private StubServer server;
    /**
     * Working scenario that the tests edit in place (rain cell, warnings) and then resend.
     */
    private JsonObject scenario;
    /**
     * Scenario object read before any edit, handed back to the server in restoreScenario.
     */
    private JsonObject original;

    /**
     * The scenario is read before anything can edit it, and permissions and the GPS fix are set
     * before any activity is launched; the daemon state is cleared last, so each test starts from
     * an empty map.
     */
    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        original = server.scenario();
        scenario = server.scenario();
        AppHost.grantPermissions();
        AppHost.setGpsFixAtDevice();
        context = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        forgetDaemonState();
    }

    /**
     * The daemons' shared state (location, addresses, buffered warnings per id) is static and
     * outlives a test, as it outlives a widget in one process; each test starts as a fresh process.
     */
    static void forgetDaemonState() throws ReflectiveOperationException {
        // Reflection is needed because the map is a private static field; get(null) reads a static
        // field, and a renamed field makes setUp fail with NoSuchFieldException.
        final java.lang.reflect.Field map = DaemonControllerBase.class.getDeclaredField("daemonContextMap");
        map.setAccessible(true);
        ((java.util.Map<?, ?>) map.get(null)).clear();
    }

    /**
     * Resends `original` after every test, whether it passed or failed, so scenario edits such as
     * moved rain or added warnings are not handed to the server as the next test's data.
     */
    @After
    public void restoreScenario() {
        server.setScenario(original);
    }

    /**
     * Add, edit and remove of a notification, traced through notification id 1, which is also the
     * appWidgetId that the edit intent carries.
     */
    @Test
    public void addEditAndRemoveANotification() throws Exception {
        final AmedesActivity app = AppHost.launch().get();
        final AmedesNotifyConfigActivity config = addNotification(app);
        choose(config, R.string.pref_content_type, "Current rainfall");
        commit(app, config);

        final Notification shown = notifications(1);
        assertEquals("Current rainfall", title(shown));
        // The time is free text, so a regex is used; for example "10～20mm at 9:05" and "10～20mm at
        // 14:30" both match.
        assertTrue(text(shown), text(shown).matches("10～20mm at \\d{1,2}:\\d\\d"));
        assertEquals("notification_amount_10_20_small", icon(shown));
        // The rainfall notification is posted as ongoing, so the user cannot swipe it away.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Exactly one alarm whose action ends in "AmedesNotifyProvider1" must exist once the
        // notification is committed.
        assertEquals(1, alarmsOf(1).size());
        final ListView rows = app.findViewById(R.id.notifyConfigListView);
        assertEquals("Current rainfall", AppHost.texts(row(rows, 0)).get(0));

        // Add makes a second one, listed under the first.
        app.findViewById(R.id.addNotifyButton).performClick();
        // With one notification already present, Add opens the new one's settings at once;
        // committing them unchanged gives the default content, "Nearest rain", under id 2.
        AppHost.settle();
        commit(app, startedConfig(app));
        assertEquals("Nearest rain", title(notifications(2)));
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Nearest rain", AppHost.texts(row(rows, 1)).get(0));

        // A tap on the row edits that notification.
        row(rows, 0).findViewById(R.id.notifyName).performClick();
        AppHost.settle();
        // Robolectric only records the activity the row tap asked to start, so the editor is built
        // from that recorded intent, and the same intent is passed to commit so the result answers
        // that request.
        final ShadowActivity.IntentForResult edit = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(AmedesNotifyConfigActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1, edit.intent.getIntExtra("appWidgetId", 0));
        final AmedesNotifyConfigActivity editor =
                Robolectric.buildActivity(AmedesNotifyConfigActivity.class, edit.intent).setup().get();
        choose(editor, R.string.pref_content_type, "Current temperature");
        commit(app, editor, edit);
        assertEquals("Current temperature", title(notifications(1)));
        assertTrue(text(notifications(1)), text(notifications(1)).startsWith("14.2℃ (18.0℃ / 9.5℃) 東京"));
        assertEquals("Current temperature", AppHost.texts(row(rows, 0)).get(0));

        // Remove asks first; then the notification, its alarm and its row go.
        row(rows, 0).findViewById(R.id.removeNotifyButton).performClick();
        AppHost.settle();
        final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppHost.texts(confirm.getWindow().getDecorView())
                .contains("Delete the notification \"Current temperature\"?"));
        // The notification must still be present while the dialog is open, so nothing is removed
        // before the user confirms.
        assertNotNull(notifications(1));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertNull(notifications(1));
        assertEquals(0, alarmsOf(1).size());
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Nearest rain", title(notifications(2)));
    }

    /**
     * The update interval becomes the alarm's repeat interval; the test then fires that alarm and
     * uses the hub's "always" choice to change what a tap on the notification does.
     */
    @Test
    public void alarmUpdateActionAndTapThroughTheHub() throws Exception {
        final AmedesActivity app = AppHost.launch().get();
        final AmedesNotifyConfigActivity config = addNotification(app);
        choose(config, R.string.pref_update_interval, "30 minutes");
        commit(app, config);
        assertTrue(text(notifications(1)), text(notifications(1)).startsWith("10～20mm at"));
        final ShadowAlarmManager.ScheduledAlarm alarm = alarmsOf(1).get(0);
        // 30 minutes × 60 s × 1000 ms = 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, alarm.interval);

        // The rain leaves; the next alarm shows it.
        setRainAtDevice(null);
        // Firing the recorded alarm runs the same update a real repeat would, so the text must now
        // show the ended rain.
        shadowOf(alarms).fireAlarm(alarm);
        AppHost.settle();
        assertEquals("No rain now or in the forecast", text(notifications(1)));

        // The default tap opens the hub with the notification's actions; "Update notification"
        // kept as the tap action updates it now and on every later tap.
        setRainAtDevice(-60);
        final Intent tap = shadowOf(notifications(1).contentIntent).getSavedIntent();
        assertEquals(OnClickActionHubActivity.class.getName(), tap.getComponent().getClassName());
        final Activity hub = Robolectric.buildActivity(OnClickActionHubActivity.class, tap).setup().get();
        AppHost.settle();
        // The hub shows its choices in a dialog; the first ListView in that dialog is the action
        // list, and its row 0 holds the "always" checkbox.
        final ListView actions = AppHost.firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        final CheckBox always = findCheckBox(actions);
        always.setChecked(true);
        clickRow(actions, "Update notification");
        // Picking an action finishes the hub activity.
        assertTrue(hub.isFinishing());
        assertTrue(text(notifications(1)), text(notifications(1)).startsWith("10～20mm at"));

        setRainAtDevice(null);
        final Intent update = shadowOf(notifications(1).contentIntent).getSavedIntent();
        // After "always" is checked, the tap intent is the update broadcast itself, with the
        // notification id 1 at the end of its action, and no longer the hub.
        assertEquals("info.evravo.amedes.widtet.action.update1", update.getAction());
        notifications(1).contentIntent.send();
        AppHost.settle();
        assertEquals("No rain now or in the forecast", text(notifications(1)));
    }

    /**
     * Rain starts in 60 minutes, so the first update should post one forecast alarm and, once rain
     * has begun, one "started" alarm, and never the same alarm twice.
     */
    @Test
    public void rainAlarmTellsForecastThenRainOnceEach() throws Exception {
        setRainAtDevice(60);
        final AmedesActivity app = AppHost.launch().get();
        final AmedesNotifyConfigActivity config = addNotification(app);
        choose(config, R.string.pref_content_type, "Current rainfall");
        click(config, R.string.pref_rain_alarm);
        click(config, R.string.pref_forecast_alarm);
        click(config, R.string.pref_rain_alarm_duration);
        // The duration dialog is read as the latest dialog, so nothing may open another dialog
        // between the click and this line.
        final Dialog duration = ShadowDialog.getLatestDialog();
        ((NumberPicker) duration.findViewById(R.id.widgetConfigAlarmDuration)).setCurrent(7);
        ((AlertDialog) duration).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(config, R.string.pref_rain_alarm_sound);
        final Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // The ringtone picker is an outside activity, so its result is faked by passing the chosen
        // sound URI back to the settings screen.
        final ShadowActivity.IntentForResult picker = shadowOf(config).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        shadowOf(config).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        ((AlarmLedColorConfigDialogPreference) preference(config, R.string.pref_rain_alarm_led)).setColor(0xFF00FF00);
        // The alarm window runs from two hours before the current hour to two hours after it, so
        // the alarms below fall inside it.
        setAlarmHours(config, hourFromNow(-2), hourFromNow(2));
        commit(app, config);

        assertTrue(text(notifications(1)), text(notifications(1)).startsWith("No rain at"));
        // Rain alarms are posted under id 0, apart from the ongoing notification under id 1.
        final Notification forecast = notifications(0);
        assertNotNull(forecast);
        assertEquals("Rain forecast", title(forecast));
        assertTrue(text(forecast), text(forecast).matches("10–20 mm/h of rain expected at \\d{1,2}:\\d\\d～\\d{1,2}:\\d\\d"));

        // Told once: the next update while the forecast holds gives no new alarm.
        notifications.cancel(0);
        fireAlarmOf(1);
        assertNull(notifications(0));

        setRainAtDevice(-60);
        fireAlarmOf(1);
        final Notification raining = notifications(0);
        assertEquals("Rain has started", title(raining));
        assertEquals("It is raining now (10–20 mm/h)", text(raining));
        // The chosen sound and LED color are checked on the notification's channel, not on the
        // notification itself.
        final NotificationChannel channel = notifications.getNotificationChannel(raining.getChannelId());
        assertEquals(15, channel.getVibrationPattern().length);
        assertEquals(sound, channel.getSound());
        assertEquals(0xFF00FF00, channel.getLightColor());

        notifications.cancel(0);
        fireAlarmOf(1);
        assertNull(notifications(0));
    }

    /**
     * Warning alarms use id Integer.MAX_VALUE; the test expects one alarm for warnings present at
     * commit, none on a later update with no change, and a new one once the scenario gains a
     * warning.
     */
    @Test
    public void weatherWarningAlarmTellsNewWarningsOfTheChosenKinds() throws Exception {
        final AmedesActivity app = AppHost.launch().get();
        final AmedesNotifyConfigActivity config = addNotification(app);
        click(config, R.string.pref_warning_alarm);
        click(config, R.string.pref_warning_alarm_targets);
        final AlertDialog targets = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking the row toggles that kind in the multi-choice list before OK stores the
        // selection.
        clickRow(targets.getListView(), "Thunder Advisory");
        targets.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        setAlarmHours(config, hourFromNow(-2), hourFromNow(2));
        commit(app, config);

        final Notification told = notifications(Integer.MAX_VALUE);
        assertEquals("Weather warning: 千代田区", title(told));
        assertEquals("Heavy Rain", text(told));

        // The alarm is cleared before the update, so the null below shows that warnings already
        // told are not told again.
        notifications.cancel(Integer.MAX_VALUE);
        fireAlarmOf(1);
        assertNull(notifications(Integer.MAX_VALUE));

        final JsonObject strongWind = new JsonObject();
        strongWind.addProperty("code", "15");
        strongWind.addProperty("status", "発表");
        // Appends a warning entry under that area key in the scenario and resends it; the next
        // alarm then lists both warnings, comma separated.
        scenario.getAsJsonObject("warnings").getAsJsonArray("1310100").add(strongWind);
        server.setScenario(scenario);
        fireAlarmOf(1);
        assertEquals("Heavy Rain, Big Wind", text(notifications(Integer.MAX_VALUE)));
    }

    /**
     * With both sleep options on, the test expects the alarm gone when the screen turns off, still
     * gone when it turns back on, back only when Wi-Fi connects, and gone again when Wi-Fi
     * disconnects.
     */
    @Test
    public void sleepModesStopAndRestartTheAlarm() throws Exception {
        final AmedesActivity app = AppHost.launch().get();
        final AmedesNotifyConfigActivity config = addNotification(app);
        click(config, R.string.pref_sleep_mode);
        click(config, R.string.pref_sleep_wifi_off);
        commit(app, config);
        assertEquals(1, alarmsOf(1).size());

        // Committing with sleep mode on starts the monitor service; Robolectric only records the
        // start, so the service is built and started from that intent.
        final Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DeviceMonitorService.class.getName(), start.getComponent().getClassName());
        final DeviceMonitorService service =
                Robolectric.buildService(DeviceMonitorService.class, start).create().startCommand(0, 1).get();
        assertEquals("Widget updater", title(shadowOf(service).getLastForegroundNotification()));
        // The monitor's own notification leaves the daemon's notification in place.
        assertEquals("Nearest rain", title(notifications(1)));

        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.settle();
        assertEquals(0, alarmsOf(1).size());
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHost.settle();
        assertEquals(0, alarmsOf(1).size());
        wifi(NetworkInfo.State.CONNECTED);
        assertEquals(1, alarmsOf(1).size());
        wifi(NetworkInfo.State.DISCONNECTED);
        assertEquals(0, alarmsOf(1).size());
    }

    @Test
    public void bootBringsTheNotificationsBack() throws Exception {
        // What a reboot keeps: the stored notification and its settings.
        new DaemonIdPreferenceModel(AmedesNotifyProvider.class.getName(), null, context).add(3);
        ContentTypePreferenceModel.save(3, ContentTypePreferenceModel.ContentType.CURRENT_RAINFALL, context);
        deliverClassAddressedBroadcastsOnlyToTheirClass();

        // After the boot broadcast, id 3 must get back its notification, its content and its alarm
        // from the stored settings alone.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.settle();
        assertEquals("Current rainfall", title(notifications(3)));
        assertTrue(text(notifications(3)), text(notifications(3)).startsWith("10～20mm at"));
        assertEquals(1, alarmsOf(3).size());
    }

    // ---- the user's steps ----

    /** Menu, notify config; with no notification yet it adds one at once, which opens its settings. */
    private AmedesNotifyConfigActivity addNotification(AmedesActivity app) {
        shadowOf(app).clickMenuItem(R.id.main_view_notify_config);
        AppHost.settle();
        return startedConfig(app);
    }

    /**
     * Fails at once if the app did not start the settings activity; asserting 22 preferences also
     * catches a changed screen before any title lookup.
     */
    private AmedesNotifyConfigActivity startedConfig(AmedesActivity app) {
        final ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(AmedesNotifyConfigActivity.class.getName(), started.intent.getComponent().getClassName());
        final AmedesNotifyConfigActivity config =
                Robolectric.buildActivity(AmedesNotifyConfigActivity.class, started.intent).setup().get();
        AppHost.settle();
        assertEquals(22, config.getPreferenceScreen().getPreferenceCount());
        return config;
    }

    /**
     * Commit for a newly added notification: the result is sent back for the settings activity's
     * own starting intent.
     */
    private void commit(AmedesActivity app, AmedesNotifyConfigActivity config) {
        commit(app, config, null);
    }

    /** OK in the footer; the settings screen's result goes back to the app. */
    private void commit(AmedesActivity app, AmedesNotifyConfigActivity config, ShadowActivity.IntentForResult edit) {
        final ListView list = config.getListView();
        final ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        ((Button) ((ViewGroup) footer.getChildAt(0)).getChildAt(0)).performClick();
        AppHost.settle();
        assertTrue(config.isFinishing());
        // Robolectric pairs a result with its request by intent, so an edit must answer with the
        // recorded edit intent rather than the editor's.
        final Intent request = edit == null ? config.getIntent() : edit.intent;
        shadowOf(app).receiveResult(request, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
        AppHost.settle();
    }

    /**
     * Linear search by title; contentEquals is used because getTitle returns a CharSequence. The
     * first match wins, and no match is an AssertionError.
     */
    private Preference preference(AmedesNotifyConfigActivity config, int title) {
        final PreferenceScreen screen = config.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (context.getString(title).contentEquals(screen.getPreference(i).getTitle())) {
                return screen.getPreference(i);
            }
        }
        throw new AssertionError("no setting " + context.getString(title));
    }

    /**
     * Finds the adapter position by identity with the preference and clicks there, passing the
     * position as the id too, which is how a user's tap opens that preference's dialog.
     */
    private void click(AmedesNotifyConfigActivity config, int title) {
        final Preference preference = preference(config, title);
        final ListView list = config.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("not listed: " + preference.getTitle());
    }

    /**
     * Assumes the click opened a list dialog that is now the latest AlertDialog, and picks the row
     * showing that entry.
     */
    private void choose(AmedesNotifyConfigActivity config, int title, String entry) {
        click(config, title);
        clickRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), entry);
    }

    /**
     * Sets only the hours; the minutes keep whatever the pickers started with.
     */
    private void setAlarmHours(AmedesNotifyConfigActivity config, int startHour, int endHour) {
        click(config, R.string.pref_alarm_time);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TimePicker) dialog.findViewById(R.id.alarmTimeConfigDialogStartTime)).setHour(startHour);
        ((TimePicker) dialog.findViewById(R.id.alarmTimeConfigDialogEndTime)).setHour(endHour);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    /**
     * Sends a Wi-Fi NETWORK_STATE_CHANGED broadcast carrying the given state, which the monitor
     * uses to restart or stop the alarm.
     */
    private void wifi(NetworkInfo.State state) {
        final NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        AppHost.settle();
    }

    /**
     * Fires the first alarm of that id; with no alarm scheduled, get(0) throws and the test fails.
     */
    private void fireAlarmOf(int id) {
        shadowOf(alarms).fireAlarm(alarmsOf(id).get(0));
        AppHost.settle();
    }

    /**
     * Moves the scenario's rain cell over the device to begin at the given minute from now, or to
     * have ended for null.
     */
    private void setRainAtDevice(Integer fromMinute) {
        // Only the first cell of the scenario's "rain" array is moved.
        final JsonObject cell = scenario.getAsJsonArray("rain").get(0).getAsJsonObject();
        cell.addProperty("fromMin", fromMinute == null ? -180 : fromMinute);
        cell.addProperty("toMin", fromMinute == null ? -120 : 240);
        server.setScenario(scenario);
    }

    /**
     * A device delivers a class-addressed broadcast to that class alone; Robolectric also hands it
     * to every receiver whose filter lists its action, such as the widget providers for
     * APPWIDGET_UPDATE. Those are taken off for the boot job, which has no widgets.
     */
    private void deliverClassAddressedBroadcastsOnlyToTheirClass() {
        final List<ShadowApplication.Wrapper> receivers =
                shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers();
        // Iterates over an array copy, so unregistering inside the loop does not change the list
        // being walked.
        for (ShadowApplication.Wrapper receiver : receivers.toArray(new ShadowApplication.Wrapper[0])) {
            if (receiver.broadcastReceiver instanceof AppWidgetProvider
                    && !(receiver.broadcastReceiver instanceof AmedesNotifyProvider)) {
                context.unregisterReceiver(receiver.broadcastReceiver);
            }
        }
    }

    // ---- what the host shows ----

    private Notification notifications(int id) {
        // Returns null when nothing is posted under that id; the tests use this null to check
        // cancels and one-time alarms.
        return shadowOf(notifications).getNotification(id);
    }

    /**
     * Keeps only the alarms whose saved intent action ends in "AmedesNotifyProvider" plus the id,
     * such as "...AmedesNotifyProvider3" for id 3.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarmsOf(int id) {
        final List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        scheduled.removeIf(a -> !shadowOf(a.operation).getSavedIntent().getAction().endsWith("AmedesNotifyProvider" + id));
        return scheduled;
    }

    /**
     * String.valueOf turns a missing title into the string "null" instead of throwing, so a failed
     * assertion shows what was found.
     */
    private static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Turns the small icon's resource id into its entry name, such as
     * "notification_amount_10_20_small", so tests compare names rather than generated ids.
     */
    private String icon(Notification notification) {
        return context.getResources().getResourceEntryName(notification.getSmallIcon().getResId());
    }

    /**
     * Adding 24 keeps the sum positive before the modulo: at hour 1, -2 gives (1+24-2)%24 = 23; at
     * hour 23, +2 gives 49%24 = 1.
     */
    private static int hourFromNow(int hours) {
        return (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 24 + hours) % 24;
    }

    /**
     * Builds a fresh row view for that position with no view to reuse; its texts and child views
     * come from the adapter's current data.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Clicks the first row whose texts include the given string, passing the adapter's item id; no
     * such row is an AssertionError.
     */
    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final View row = list.getAdapter().getView(i, null, list);
            if (AppHost.texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Assumes adapter position 0 is a header whose first child is the checkbox; any other layout
     * fails with a ClassCastException.
     */
    private static CheckBox findCheckBox(ListView list) {
        final ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);
        return (CheckBox) header.getChildAt(0);
    }
}
