/*
 * Configuration screen for the notification-area daemon. It answers the same base-class hooks as
 * the widget screens, but with a shorter manager list, its own title, the notify_config preference
 * XML and AmedesNotifyProvider as its provider. It also overrides getConfigUpdatedMessage, so the
 * base class receives NOTIFY_CONFIG_UPDATED from this screen.
 * AmedesNotifyProvider.getConfigActivityClass names this class in return, which keeps the two
 * linked in both directions.
 */
package info.evravo.android.amedes;

import android.os.Bundle;

import info.evravo.android.amedes.common.ctrl.msg.AmedesCommonGlobalMessageEnum;
import info.evravo.android.amedes.daemon.common.config.ForecastAlarmConditionConfigManager;
import info.evravo.android.amedes.daemon.common.config.ForecastAlarmConfigManager;
import info.evravo.android.amedes.daemon.common.config.ForecastAlarmDurationConfigManager;
import info.evravo.android.amedes.daemon.common.config.ForecastAlarmLedColorConfigManager;
import info.evravo.android.amedes.daemon.common.config.ForecastAlarmSoundConfigManager;
import info.evravo.android.amedes.daemon.common.config.RainBeginningAlarmConditionConfigManager;
import info.evravo.android.amedes.daemon.common.config.RainBeginningAlarmConfigManager;
import info.evravo.android.amedes.daemon.common.config.RainBeginningAlarmDurationConfigManager;
import info.evravo.android.amedes.daemon.common.config.RainBeginningAlarmLedColorConfigManager;
import info.evravo.android.amedes.daemon.common.config.RainBeginningAlarmSoundConfigManager;
import info.evravo.android.amedes.daemon.common.config.RainBeginningAlarmTimeConfigManager;
import info.evravo.android.amedes.daemon.common.config.SleepModeConfigManager;
import info.evravo.android.amedes.daemon.common.config.SleepOnWiFiOffModeConfigManager;
import info.evravo.android.amedes.daemon.common.config.WeatherWarningAlarmConfigManager;
import info.evravo.android.amedes.daemon.common.config.WeatherWarningAlarmDurationConfigManager;
import info.evravo.android.amedes.daemon.common.config.WeatherWarningAlarmLedColorConfigManager;
import info.evravo.android.amedes.daemon.common.config.WeatherWarningAlarmSoundConfigManager;
import info.evravo.android.amedes.daemon.common.config.WeatherWarningAlarmTargetConfigManager;
import info.evravo.android.amedes.daemon.common.config.WidgetLocationConfigManager;
import info.evravo.android.amedes.daemon.common.config.WidgetOnClickActionConfigManager;
import info.evravo.android.amedes.daemon.common.config.WidgetUpdateIntervalConfigManager;
import info.evravo.android.amedes.daemon.notify.config.NotifyTypeConfigManager;
import info.evravo.android.chocochip.appwidget.ChocoChipAppWidgetProvider;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigManagerBase;
import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class AmedesNotifyConfigActivity extends AmedesDaemonConfigActivityBase{
	// ---------------------------------
	//
	// MEMBERS
	//
	// ---------------------------------
	/** 設定マネージャクラス 一覧 */
	private static List<Class<? extends WidgetConfigManagerBase<?>>> MANAGERS =
			new ArrayList<Class<? extends WidgetConfigManagerBase<?>>>() {
		
				// The anonymous ArrayList subclass needs its own serialVersionUID because
				// ArrayList is Serializable.
				private static final long serialVersionUID = 1L;
		
				{
					// There are 22 entries. NotifyTypeConfigManager comes first, followed by the
					// update-interval, click-action, location, sleep and alarm managers in the
					// same order as in the large widget's list. Display managers such as forecast
					// interval, rainfall probability, temperature, warning, address and background
					// are left out.
					add(NotifyTypeConfigManager.class);
					add(WidgetUpdateIntervalConfigManager.class);
					add(WidgetOnClickActionConfigManager.class);
					add(WidgetLocationConfigManager.class);
					add(SleepModeConfigManager.class);
					add(SleepOnWiFiOffModeConfigManager.class);
					add(RainBeginningAlarmConfigManager.class);
					add(RainBeginningAlarmSoundConfigManager.class);
					add(RainBeginningAlarmLedColorConfigManager.class);
					add(RainBeginningAlarmDurationConfigManager.class);
					add(RainBeginningAlarmConditionConfigManager.class);
					add(ForecastAlarmConfigManager.class);
					add(ForecastAlarmSoundConfigManager.class);
					add(ForecastAlarmLedColorConfigManager.class);
					add(ForecastAlarmDurationConfigManager.class);
					add(ForecastAlarmConditionConfigManager.class);
					add(WeatherWarningAlarmConfigManager.class);
					add(WeatherWarningAlarmSoundConfigManager.class);
					add(WeatherWarningAlarmLedColorConfigManager.class);
					add(WeatherWarningAlarmDurationConfigManager.class);
					add(WeatherWarningAlarmTargetConfigManager.class);
					add(RainBeginningAlarmTimeConfigManager.class);
				}
			};

	// ---------------------------------
	//
	// CONSTRUCTOR
	//
	// ---------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 親クラスのonCreateを呼ぶ
		super.onCreate(savedInstanceState);
		// The title resource is notify_config_activity_title, while both widget screens use
		// widget_config_activity_title.
		this.setTitle(R.string.notify_config_activity_title);
	}

	// ---------------------------------
	//
	// PUBLIC METHODS
	//
	// ---------------------------------
	/**
	 * Widgetの各設定項目について、Activityにおける設定マネージャクラス一覧を取得する
	 */
	@Override
	protected List<Class<? extends WidgetConfigManagerBase<?>>> getWidgetConfigPreferenceManagerClasses() {
		// Returns the shared static list itself, so any change made through it is seen by every
		// caller and instance.
		return MANAGERS;
	}

	/**
	 * Widget/Notify設定変更メッセージを取得する
	 * @return Message名
	 */
	@Override
	public IGlobalMessageTypeEnum getConfigUpdatedMessage() {
		// Among the screens shown, only this one overrides the hook; the large and small widget
		// screens keep the inherited message.
		return AmedesCommonGlobalMessageEnum.NOTIFY_CONFIG_UPDATED;
	}

	/**
	 * AppWidgetProviderクラスを取得する。
	 * 共通処理として、各AppWidget共通機能を利用可能とするために使用する。
	 * @return AppWidgetProviderクラス
	 */
	@Override
	protected Class<? extends ChocoChipAppWidgetProvider> getAppWidgetProviderClass() {
		// Always the notification provider, with no id lookup. Its getConfigActivityClass returns
		// this class in turn.
		return AmedesNotifyProvider.class;
	}

	/**
	 * 最初に表示する設定画面のリソースIDを取得する
	 * @return 設定画面
	 */
	@Override
	protected int getPreferenceResourceId() {
		// Names the preference XML this screen opens first.
		return R.xml.notify_config;
	}

}
