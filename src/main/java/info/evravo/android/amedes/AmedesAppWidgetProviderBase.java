/*
 * Shared behaviour for the app's widget providers on top of ChocoChipDaemonProvider: it routes
 * broadcast actions, records when each widget last ran, and pauses or resumes widgets as the
 * screen and Wi-Fi change. Screen and Wi-Fi events first save the new state in
 * DeviceStatePreferenceModel, then check each widget's sleep settings. Resuming goes through
 * startOnDeviceChange, which keeps alarms aligned with the last update. The two monitoring checks
 * tell the base class whether screen or Wi-Fi events are needed at all.
 */
package info.evravo.android.amedes;

import android.app.AlarmManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import info.evravo.android.amedes.daemon.common.model.pref.LastUpdatePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.SleepOnWiFiOffModePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.UpdateIntervalPreferenceModel;
import info.evravo.android.amedes.daemon.widget.ctrl.msg.AmedesAppWidgetMessageRouter;
import info.evravo.android.chocochip.daemon.ChocoChipDaemonProvider;
import info.evravo.android.chocochip.model.pref.PreferenceModelBase;
import info.evravo.android.chocochip.msg.IGlobalMessageRouter;
import info.evravo.android.chocochip.util.ReflectionUtil;

import java.util.List;

public abstract class AmedesAppWidgetProviderBase extends ChocoChipDaemonProvider {
    /**
     * Static, so one lock serializes all four device-change handlers across every provider
     * subclass in the process, keeping saved state and per-widget decisions consistent.
     */
    private static final Object SYNC = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the intent first; the branches below only add to it.
        super.onReceive(context, intent);

        if (intent.getAction() == null) {
            return;
        }

        // The branches are exclusive and checked in order, so an action with the update prefix
        // never reaches the alarm-action branch.
        if (intent.getAction().startsWith("info.evravo.amedes.widtet.action.update")) {
            sendAlarmMessage(context, intent);
        } else if (intent.getAction().equals("android.appwidget.action.APPWIDGET_DELETED")
                || intent.getAction().equals("android.appwidget.action.APPWIDGET_DISABLED")
                || intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE")) {
            // Delete, disable and update broadcasts all cancel the alarm whose pending intent is
            // built with id 0.
            AlarmManager alarmManager = ReflectionUtil.cast(context.getSystemService(Context.ALARM_SERVICE), AlarmManager.class, context);
            alarmManager.cancel(getAlarmPendingIntent(context, 0));
        } else if (intent.getAction().startsWith(getAlarmActionName())) {
            // Saves the current time as the widget's last update, which startOnDeviceChange uses
            // to align resumed alarms.
            LastUpdatePreferenceModel.save(System.currentTimeMillis(), getAppWidgetId(), context);
        } else if (intent.getAction().equals("info.evravo.android.chocochip.widget.action.config.ok")) {
            // -1 fails the lastUpdate > 0 test in startOnDeviceChange, so after the user confirms
            // the configuration a resumed alarm starts at once instead of waiting out the
            // interval.
            LastUpdatePreferenceModel.save(-1L, getAppWidgetId(), context);
        }
    }

    @Override
    protected Class<?> getRClass() {
        return R.class;
    }

    @Override
    protected long getAlarmIntervalMillis(int appWidgetId, Context context) {
        // The interval is per widget, read from that widget's saved update-interval setting.
        return UpdateIntervalPreferenceModel.load(appWidgetId, context);
    }

    @Override
    protected IGlobalMessageRouter getMessageRouter() {
        return new AmedesAppWidgetMessageRouter();
    }

    @Override
    protected void onScreenOn(Context context, Intent intent) {
        super.onScreenOn(context, intent);

        // A widget in sleep mode resumes on screen on. If it also sleeps while Wi-Fi is off, it
        // resumes only when the saved Wi-Fi flag says connected. Widgets without sleep mode are
        // left alone.
        synchronized (SYNC) {
            SleepModePreferenceModel sleepModePreferenceModel = new SleepModePreferenceModel();
            SleepOnWiFiOffModePreferenceModel sleepOnWiFiModePreferenceModel = new SleepOnWiFiOffModePreferenceModel();
            DeviceStatePreferenceModel deviceStateModel = new DeviceStatePreferenceModel();
            // Saved before the loop, so a later onWiFiConnected reads the screen as on.
            deviceStateModel.saveScreenOn(true, context);

            for (int appWidgetId : getAllAppWidgetIdsOrDaemonIds(context)) {
                if (sleepModePreferenceModel.load(appWidgetId, context)) {
                    if (sleepOnWiFiModePreferenceModel.load(appWidgetId, context)) {
                        if (deviceStateModel.isWiFiConnected(context)) {
                            startOnDeviceChange(context, appWidgetId);
                        }
                    } else {
                        startOnDeviceChange(context, appWidgetId);
                    }
                }
            }
        }
    }

    @Override
    protected void onWiFiConnected(Context context, Intent intent) {
        super.onWiFiConnected(context, intent);

        // Mirror of onScreenOn: widgets with sleep-on-Wi-Fi-off resume, and those also in sleep
        // mode need the saved screen flag to be on.
        synchronized (SYNC) {
            SleepModePreferenceModel sleepModePreferenceModel = new SleepModePreferenceModel();
            SleepOnWiFiOffModePreferenceModel sleepOnWiFiModePreferenceModel = new SleepOnWiFiOffModePreferenceModel();
            DeviceStatePreferenceModel deviceStateModel = new DeviceStatePreferenceModel();
            deviceStateModel.saveWiFiConnected(true, context);

            for (int appWidgetId : getAllAppWidgetIdsOrDaemonIds(context)) {
                if (sleepOnWiFiModePreferenceModel.load(appWidgetId, context)) {
                    if (sleepModePreferenceModel.load(appWidgetId, context)) {
                        if (deviceStateModel.isScreenOn(context)) {
                            startOnDeviceChange(context, appWidgetId);
                        }
                    } else {
                        startOnDeviceChange(context, appWidgetId);
                    }
                }
            }
        }
    }

    /**
     * Example with a 600,000 ms interval: last update at T and now at T + 200,000 gives T +
     * 600,000, so the old cadence holds; now at T + 700,000 is past due and gives now. A
     * lastUpdate of zero or less also gives now.
     */
    private void startOnDeviceChange(Context context, int appWidgetId) {
        long now = System.currentTimeMillis();
        long updateInterval = UpdateIntervalPreferenceModel.load(appWidgetId, context);
        long lastUpdate = LastUpdatePreferenceModel.load(appWidgetId, context);
        long nextAlignedTime = lastUpdate > 0L && now - lastUpdate < updateInterval
                ? lastUpdate + updateInterval
                : now;

        startAlarm(context, appWidgetId, nextAlignedTime);
    }

    @Override
    protected Class getDeviceMonitorServiceClass() {
        return DeviceMonitorService.class;
    }

    @Override
    protected void onScreenOff(Context context, Intent intent) {
        super.onScreenOff(context, intent);

        synchronized (SYNC) {
            SleepModePreferenceModel sleepModePreferenceModel = new SleepModePreferenceModel();
            DeviceStatePreferenceModel deviceStateModel = new DeviceStatePreferenceModel();
            // Every widget in sleep mode is stopped on screen off, whatever the Wi-Fi state.
            deviceStateModel.saveScreenOn(false, context);

            for (int appWidgetId : getAllAppWidgetIdsOrDaemonIds(context)) {
                if (sleepModePreferenceModel.load(appWidgetId, context)) {
                    finalize(context, appWidgetId);
                }
            }
        }
    }

    @Override
    protected void onWiFiDisconnected(Context context, Intent intent) {
        super.onWiFiDisconnected(context, intent);

        synchronized (SYNC) {
            SleepOnWiFiOffModePreferenceModel sleepOnWiFiModePreferenceModel = new SleepOnWiFiOffModePreferenceModel();
            DeviceStatePreferenceModel deviceStateModel = new DeviceStatePreferenceModel();
            // Every widget with sleep-on-Wi-Fi-off is stopped, whatever the screen state.
            deviceStateModel.saveWiFiConnected(false, context);

            for (int appWidgetId : getAllAppWidgetIdsOrDaemonIds(context)) {
                if (sleepOnWiFiModePreferenceModel.load(appWidgetId, context)) {
                    finalize(context, appWidgetId);
                }
            }
        }
    }

    /**
     * True as soon as any widget or daemon has sleep mode on; with none, or no ids at all, screen
     * events are not needed.
     */
    @Override
    protected boolean isScreenMonitoringNecessary(Context context) {
        SleepModePreferenceModel sleepModel = new SleepModePreferenceModel();

        for (int appWidgetId : getAllAppWidgetAndDaemonIds(context)) {
            if (sleepModel.load(appWidgetId, context)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same test on the sleep-on-Wi-Fi-off setting, deciding whether Wi-Fi events are needed.
     */
    @Override
    protected boolean isWiFiMonitoringNecessary(Context context) {
        SleepOnWiFiOffModePreferenceModel sleepOnWiFiModel = new SleepOnWiFiOffModePreferenceModel();

        for (int appWidgetId : getAllAppWidgetAndDaemonIds(context)) {
            if (sleepOnWiFiModel.load(appWidgetId, context)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The result is ordered small widgets, then large widgets (extra-large ones after them), then
     * daemons. The class names are plain strings and must match the provider classes exactly.
     */
    private int[] getAllAppWidgetAndDaemonIds(Context context) {
        int[] smallWidgetIds = getAppWidgetIdsFor("info.evravo.android.amedes.AmedesSmallAppWidgetProvider", context);
        int[] largeWidgetIds = getAppWidgetIdsFor("info.evravo.android.amedes.AmedesLargeAppWidgetProvider", context);
        int[] xlargeWidgetIds = getAppWidgetIdsFor("info.evravo.android.amedes.AmedesXLargeAppWidgetProvider", context);
        int[] daemonIds = getDaemonIds(AmedesNotifyProvider.class, context);

        // Offsets are running sums of the earlier lengths: with 2 small, 1 large, 0 extra-large
        // and 3 daemon ids, the array has 6 slots, large ids start at index 2 and daemon ids at 3.
        int merged[] = new int[smallWidgetIds.length + largeWidgetIds.length + xlargeWidgetIds.length + daemonIds.length];
        System.arraycopy(smallWidgetIds, 0, merged, 0, smallWidgetIds.length);
        System.arraycopy(largeWidgetIds, 0, merged, smallWidgetIds.length, largeWidgetIds.length);
        System.arraycopy(xlargeWidgetIds, 0, merged, smallWidgetIds.length + largeWidgetIds.length, xlargeWidgetIds.length);
        System.arraycopy(daemonIds, 0, merged, smallWidgetIds.length + largeWidgetIds.length + xlargeWidgetIds.length, daemonIds.length);

        return merged;
    }

    @Override
    public List<Class<? extends AppWidgetProvider>> getOtherAppWidgetProviders() {
        return null;
    }

    @Override
    public String getStartUpActionName() {
        return null;
    }

    @Override
    public String getFinalizeActionName() {
        return null;
    }

    /**
     * Holds the last screen and Wi-Fi state saved by the handlers, shared by all widgets. Before
     * anything is saved, the screen reads as on and Wi-Fi as disconnected.
     */
    private class DeviceStatePreferenceModel extends PreferenceModelBase {
        private static final String SCREEN_ON_PREF_KEY = "info.evravo.android.amedes.AmedesAppWidgetProviderBase.DeviceStatePreferenceModel.SCREEN_ON_PREF";
        private static final String WIFI_CONNECTED_PREF_KEY = "info.evravo.android.amedes.AmedesAppWidgetProviderBase.DeviceStatePreferenceModel.WIFI_CONNECTED_PREF";

        public boolean isScreenOn(Context context) {
            return loadBoolean(SCREEN_ON_PREF_KEY, true, context);
        }

        public void saveScreenOn(boolean value, Context context) {
            saveBoolean(SCREEN_ON_PREF_KEY, value, context);
        }

        public boolean isWiFiConnected(Context context) {
            return loadBoolean(WIFI_CONNECTED_PREF_KEY, false, context);
        }

        public void saveWiFiConnected(boolean value, Context context) {
            saveBoolean(WIFI_CONNECTED_PREF_KEY, value, context);
        }
    }
}
