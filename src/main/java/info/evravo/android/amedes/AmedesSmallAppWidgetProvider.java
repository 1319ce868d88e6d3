/*
 * Small home-screen widget provider. It gives the base provider its small-size alarm and startup
 * messages and names AmedesSmallWidgetConfigActivity as its setup screen; all other behaviour is
 * inherited.
 */
package info.evravo.android.amedes;

import info.evravo.android.amedes.daemon.widget.ctrl.msg.AmedesAppWidgetMessageTypeEnum;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigActivityBase;
import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;

/**
 * 小サイズのAppWidget
 *
 */
public class AmedesSmallAppWidgetProvider extends AmedesAppWidgetProviderBase{
	/**
	 * 時間経過による自動更新アラームを受信した際に発行すべきメッセージを取得する。
	 * 
	 * @return 発行すべきメッセージ
	 */
	@Override
	protected IGlobalMessageTypeEnum getAlarmMessage() {
		return AmedesAppWidgetMessageTypeEnum.APPWIDGET_SMALL_ALARM_RECEIVED;
	}

	/**
	 * Androidの起動に応じて発行すべきメッセージを取得する。
	 * 
	 * @return 発行すべきメッセージ
	 */
	@Override
	protected IGlobalMessageTypeEnum getStartUpMessage() {
		return AmedesAppWidgetMessageTypeEnum.APPWIDGET_SMALL_INITIALIZED;
	}

	/**
	 * 設定アクティビティ クラスを取得する
	 * @return クラス
	 */
	@Override
	public Class<? extends WidgetConfigActivityBase> getConfigActivityClass() {
		// AmedesSmallWidgetConfigActivity.getAppWidgetProviderClass returns this class, so the
		// pairing holds both ways.
		return AmedesSmallWidgetConfigActivity.class;
	}

}
