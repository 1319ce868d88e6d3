/*
 * Watches screen on/off and Wi-Fi connection changes and sends each change as a broadcast to every
 * widget provider class that a subclass returns from getWidgetClasses. onStartCommand reads which
 * events to watch from two boolean extras of the start intent and stores them in preferences. When
 * the system restarts the service with a null intent, it reads them back from there. One receiver
 * instance handles both kinds of event: onStartCommand registers it, and onDestroy unregisters it
 * only if a registration happened. On API 26 and later, turning on either kind of watching also
 * moves the service to the foreground with the subclass's notification.
 */
package info.evravo.android.chocochip.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import info.evravo.android.chocochip.model.pref.PreferenceModelBase;
import info.evravo.android.chocochip.util.CompatUtil;

import java.util.List;

public abstract class DeviceMonitorServiceBase extends Service {

    /**
     * These are actions this service sends to the widget providers, not the system's own screen
     * actions; the receiver maps Intent.ACTION_SCREEN_ON and ACTION_SCREEN_OFF onto them.
     */
    public static final String ACTION_SCREEN_ON = "info.evravo.android.chocochip.service.DeviceMonitorService.ACTION_SCREEN_ON";
    public static final String ACTION_SCREEN_OFF = "info.evravo.android.chocochip.service.DeviceMonitorService.ACTION_SCREEN_OFF";

    /**
     * These are sent to the widget providers only for the settled CONNECTED and DISCONNECTED
     * states of a Wi-Fi or WiMAX network.
     */
    public static final String ACTION_WIFI_CONNECTED = "info.evravo.android.chocochip.service.DeviceMonitorService.ACTION_WIFI_CONNECTED";
    public static final String ACTION_WIFI_DISCONNECTED = "info.evravo.android.chocochip.service.DeviceMonitorService.ACTION_WIFI_DISCONNECTED";

    /**
     * These are extra keys of the start intent, and the same strings are also the preference keys
     * under which ServiceStatePreferenceModel stores the flags.
     */
    public static final String EXTRA_SCREEN_MONITORING_NECESSARY = "info.evravo.android.chocochip.service.DeviceMonitorService.EXTRA_SCREEN_MONITORING_NECESSARY";
    public static final String EXTRA_WIFI_MONITORING_NECESSARY = "info.evravo.android.chocochip.service.DeviceMonitorService.EXTRA_WIFI_MONITORING_NECESSARY";

    /**
     * One receiver serves every registered filter, so the single unregisterReceiver call in
     * onDestroy removes it from all of them.
     */
    private BroadcastReceiver receiver = new DeviceStateChangeReceiver();

    /**
     * Guards onDestroy, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean isReceiverRegistered = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base Service result is returned unchanged; a sticky restart then delivers a null
        // intent, which the else branch below handles.
        int ret = super.onStartCommand(intent, flags, startId);

        Log.d("Amedes", this.getClass().getSimpleName() + ".onStartCommand()");

        boolean isScreenMonitorNecessary;
        boolean isWiFiMonitorNecessary;

        ServiceStatePreferenceModel model = new ServiceStatePreferenceModel();
        // Missing extras default to false and that false is saved, so a later restart with a null
        // intent also watches nothing.
        if (intent != null) {
            // 新しく渡されたインテートからステータスを取出し保存
            isScreenMonitorNecessary = intent.getBooleanExtra(EXTRA_SCREEN_MONITORING_NECESSARY, false);
            isWiFiMonitorNecessary = intent.getBooleanExtra(EXTRA_WIFI_MONITORING_NECESSARY, false);
            model.saveScreenMonitorNecessary(isScreenMonitorNecessary);
            model.saveWiFiMonitorNecessary(isWiFiMonitorNecessary);
        } else {
            // 前回インテントから保存したステータスを取出し
            isScreenMonitorNecessary = model.isScreenMonitorNecessary();
            isWiFiMonitorNecessary = model.isWiFiMonitorNecessary();
        }

        // Both screen filters go to the same receiver, and onReceive tells them apart by action.
        if (isScreenMonitorNecessary) {
            // フラグを立て必要求められているのでレシーバーを登録する
            getApplicationContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
            getApplicationContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            isReceiverRegistered = true;
            // This is called once per enabled flag, so with both flags set startForeground runs
            // twice with the same id.
            doFgStart(startId);
        }

        if (isWiFiMonitorNecessary) {
            // フラグを立て必要求められているのでレシーバーを登録する
            getApplicationContext().registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            isReceiverRegistered = true;
            doFgStart(startId);
        }

        return ret;
    }

    /**
     * Goes to the foreground only on API 26 and later. The negated startId is the notification id,
     * so it never takes the id of a daemon's notification (daemon ids count up from 1).
     */
    private void doFgStart(int startId) {
        if (CompatUtil.isOreoOrLater()) {
            // AndroidO固有処理
            startForeground(-startId, getForegroundServiceNotification());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i("Amedes", this.getClass().getSimpleName() + ".onDestroy()");

        Context context = getApplicationContext();
        // Registration used the application context, so unregistering goes through the same
        // context.
        if (context != null && isReceiverRegistered) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * The service is only started, never bound; binding gets null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Not Use
        return null;
    }

    /**
     * デバイスの状態変化を受け取り対応するAppWidgetProviderにブロードキャストを送るレシーバー
     *
     */
    private class DeviceStateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("Amedes", this.getClass().getSimpleName() + ".onReceive()");

            // Only the actions registered in onStartCommand arrive here; any other action falls
            // through without a broadcast.
            if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {

                Log.d("Amedes", this.getClass().getSimpleName() + " ACTION_SCREEN_ON");

                doSendBroadcast(ACTION_SCREEN_ON);

            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {

                Log.d("Amedes", this.getClass().getSimpleName() + " ACTION_SCREEN_OFF");

                doSendBroadcast(ACTION_SCREEN_OFF);

            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {

                Log.d("Amedes", this.getClass().getSimpleName() + " NETWORK_STATE_CHANGED_ACTION");

                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                // WiMAX events pass this check as well as Wi-Fi ones.
                if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI &&
                        networkInfo.getType() != ConnectivityManager.TYPE_WIMAX) {
                    // リソース削減のためWifi以外は処理をしない
                    return;
                }

                NetworkInfo.State state = networkInfo.getState();
                // States in between, such as CONNECTING or DISCONNECTING, fall to default and send
                // nothing.
                switch (state) {
                case CONNECTED:
                    doSendBroadcast(ACTION_WIFI_CONNECTED);
                    break;
                case DISCONNECTED:
                    doSendBroadcast(ACTION_WIFI_DISCONNECTED);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Each intent names the provider class as its component, so it is an explicit broadcast to
     * that class alone. An empty list sends nothing.
     */
    private void doSendBroadcast(String action) {
        for (Class<?> c : getWidgetClasses()) {
            // 各AppWidgetProviderに送る
            sendBroadcast(new Intent(getApplicationContext(), c).setAction(action));
        }
    }

    /**
     * It is an inner class so each method can reach the service's application context. The load
     * defaults of false match the defaults of the intent extras.
     */
    private class ServiceStatePreferenceModel extends PreferenceModelBase {

        public boolean isScreenMonitorNecessary() {
            return loadBoolean(EXTRA_SCREEN_MONITORING_NECESSARY,
                    false, getApplicationContext());
        }

        public void saveScreenMonitorNecessary(boolean isScreenMonitorNecessary) {
            saveBoolean(EXTRA_SCREEN_MONITORING_NECESSARY,
                    isScreenMonitorNecessary, getApplicationContext());
        }

        public boolean isWiFiMonitorNecessary() {
            return loadBoolean(EXTRA_WIFI_MONITORING_NECESSARY,
                    false, getApplicationContext());
        }

        public void saveWiFiMonitorNecessary(boolean isWiFiMonitorNecessary) {
            saveBoolean(EXTRA_WIFI_MONITORING_NECESSARY,
                    isWiFiMonitorNecessary, getApplicationContext());
        }
    }

    /**
     * Each entry becomes the component of one explicit broadcast per event.
     */
    protected abstract List<Class> getWidgetClasses();

    /**
     * Called on API 26 and later each time an enabled flag is handled; the result is passed to
     * startForeground.
     */
    protected abstract Notification getForegroundServiceNotification();
}
