/*
 * Provider for the notification-area daemon, built on AmedesAppWidgetProviderBase. Each broadcast
 * first goes through the base handling. When the action is the startup action, the provider also
 * creates a low-importance notification channel for this daemon. The other overrides supply the
 * base class with the config screen, message router, creation, deletion, alarm and startup
 * messages, the daemon id lookup, the widget providers it works with, and the startup and finalize
 * action names.
 */
package info.evravo.android.amedes;

import android.app.NotificationManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import info.evravo.android.amedes.common.ctrl.msg.AmedesCommonGlobalMessageEnum;
import info.evravo.android.amedes.daemon.notify.ctrl.msg.AmedesNotifyMessageRouter;
import info.evravo.android.amedes.daemon.notify.ctrl.msg.AmedesNotifyMessageTypeEnum;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigActivityBase;
import info.evravo.android.chocochip.daemon.ChocoChipDaemonProvider;
import info.evravo.android.chocochip.msg.IGlobalMessageRouter;
import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class AmedesNotifyProvider extends AmedesAppWidgetProviderBase{
	@Override
	public void onReceive(Context context, Intent intent) {
		// The base receiver handles every broadcast before the channel step, whatever the action.
		super.onReceive(context, intent);

		// getStartUpActionName returns a fixed string, so this test comes down to comparing it
		// with the intent's action; a null action just fails equals. Each daemon gets its own
		// channel: the id and description append getDaemonId() to a resource string, and the name
		// formats it in. With daemon id 2, for example, the channel id is the prefix string
		// followed by 2.
		if (this.getStartUpActionName() != null
				&& this.getStartUpActionName().equals(intent.getAction())) {
			// 通知チャネルを作成
			createNotificationChannel(
					context,
					context.getResources().getString(R.string.persistent_notification_channel_id_pref)
							+ this.getDaemonId(),
					context.getResources().getString(R.string.persistent_notification_channel_name, this.getDaemonId()),
					context.getResources().getString(R.string.persistent_notification_channel_description)
							+ this.getDaemonId(),
					NotificationManager.IMPORTANCE_LOW);
		}
	}
	/**
	 * 設定アクティビティ クラスを取得する
	 * @return クラス
	 */
	@Override
	public Class<? extends WidgetConfigActivityBase> getConfigActivityClass() {
		return AmedesNotifyConfigActivity.class;
	}

	/**
	 * メッセージルータを取得する
	 *
	 * @return メッセージルータ
	 */
	@Override
	public IGlobalMessageRouter getMessageRouter() {
		// A new router object is created on every call.
		return new AmedesNotifyMessageRouter();
	}

	/**
	 * デーモンの追加時に発行すべきメッセージを取得する。
	 *
	 * @return 発行すべきメッセージ
	 */
	@Override
	public IGlobalMessageTypeEnum getDaemonAddedMessage() {
		return AmedesCommonGlobalMessageEnum.NOTIFY_CREATED;
	}

	/**
	 * デーモンの削除時に発行すべきメッセージを取得する。
	 *
	 * @return 発行すべきメッセージ
	 */
	@Override
	public IGlobalMessageTypeEnum getDaemonDeletedMessage() {
		return AmedesCommonGlobalMessageEnum.NOTIFY_DELETED;
	}

	/**
	 * 時間経過による自動更新アラームを受信した際に発行すべきメッセージを取得する。
	 *
	 * @return 発行すべきメッセージ
	 */
	@Override
	protected IGlobalMessageTypeEnum getAlarmMessage() {
		return AmedesNotifyMessageTypeEnum.NOTIFY_ALARM_RECEIVED;
	}

	/**
	 * Androidの起動に応じて発行すべきメッセージを取得する。
	 *
	 * @return 発行すべきメッセージ
	 */
	@Override
	protected IGlobalMessageTypeEnum getStartUpMessage() {
		return AmedesNotifyMessageTypeEnum.NOTIFY_INITIALIZED;
	}

	/**
	 * 全てのデーモンIDを取得する
	 *
	 * @param context コンテキスト
	 * @return 全てのデーモンID
	 */
	@Override
	protected int[] getAllAppWidgetIdsOrDaemonIds(Context context) {
		// Uses the same daemon-id lookup that BootReceiver uses, not home-screen widget ids.
		return ChocoChipDaemonProvider.getDaemonIds(AmedesNotifyProvider.class, context);
	}

	/**
	 * 連携する他のAppWidgetのClass一覧を取得する。
	 *
	 * @return 他AppWidgetのClass一覧
	 */
	@Override
	public List<Class<? extends AppWidgetProvider>> getOtherAppWidgetProviders() {
		// A fresh anonymous list on every call, holding the three home-screen widget providers;
		// this provider is not included.
		return new ArrayList<Class<? extends AppWidgetProvider>>(){

			{
				add(AmedesSmallAppWidgetProvider.class);
				add(AmedesLargeAppWidgetProvider.class);
				add(AmedesXLargeAppWidgetProvider.class);
			}

		};
	}

	/**
	 * デーモン終了時のアラームの受信をハンドリングするアクション名
	 *
	 * @return デーモン終了時のアラームの受信をハンドリングするアクション名
	 */
	@Override
	public String getFinalizeActionName() {
		return "info.evravo.amedes.AmedesNotifyProvider.delete";
	}

	/**
	 * デーモン起動時のアラームの受信をハンドリングするアクション名
	 *
	 * @return デーモン起動時のアラームの受信をハンドリングするアクション名
	 */
	@Override
	public String getStartUpActionName() {
		// onReceive compares against this same string to decide whether to create the channel, so
		// changing it also changes when channels are made.
		return "info.evravo.amedes.AmedesNotifyProvider.create";
	}

}
