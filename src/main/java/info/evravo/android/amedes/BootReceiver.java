/*
 * Receives a broadcast without checking its action and asks the daemon registry for
 * AmedesNotifyProvider's ids. If there are any, it sends that provider a single explicit
 * APPWIDGET_UPDATE broadcast carrying all of them.
 */
package info.evravo.android.amedes;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import info.evravo.android.chocochip.daemon.ChocoChipDaemonProvider;

/**
 * 端末ブートを受信するレシーバ
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * 端末ブートを受信し、通知領域のwidgetを更新する。
     *
     * @param context コンテキスト
     * @param intent インテント
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.d("Amedes", getClass().getSimpleName() + ".onReceive()");
        int [] appWidgetIds;
        Intent amedesWidgetIntent;

        // 通知領域のWidget更新
        appWidgetIds = ChocoChipDaemonProvider.getDaemonIds(
                AmedesNotifyProvider.class, context);
        // If the array is null or empty, nothing is sent.
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            // 更新は一度起動させる
            amedesWidgetIntent = new Intent(context, AmedesNotifyProvider.class);
            // The explicit component reaches only AmedesNotifyProvider; the home-screen widget
            // providers are not refreshed here.
            amedesWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            amedesWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(amedesWidgetIntent);
        }
    }

}
