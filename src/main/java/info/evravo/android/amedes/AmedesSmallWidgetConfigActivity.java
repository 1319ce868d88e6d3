/*
 * Configuration screen for the small widget. It extends the large widget's screen but overrides
 * every hook that screen defines. The small screen has its own manager list, returns the small
 * provider directly and opens the small_widget_config preference XML. Because of this, the large
 * screen's search of extra-large ids never runs here. Its onCreate goes through the large screen's
 * onCreate, which already sets the same widget_config_activity_title, and then sets it again.
 */
package info.evravo.android.amedes;

import android.os.Bundle;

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
import info.evravo.android.amedes.daemon.widget.config.WidgetAddressConfigManager;
import info.evravo.android.amedes.daemon.widget.config.WidgetBackGroundConfigManager;
import info.evravo.android.amedes.daemon.widget.config.WidgetRainfallProbabilityConfigManager;
import info.evravo.android.amedes.daemon.widget.config.WidgetTemperatureConfigManager;
import info.evravo.android.amedes.daemon.widget.config.WidgetWarningConfigManager;
import info.evravo.android.chocochip.appwidget.ChocoChipAppWidgetProvider;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigManagerBase;

import java.util.ArrayList;
import java.util.List;

public class AmedesSmallWidgetConfigActivity extends AmedesLargeWidgetConfigActivity{
	// ---------------------------------
	//
	// MEMBERS
	//
	// ---------------------------------
	/** 設定マネージャクラス 一覧 */
	private static List<Class<? extends WidgetConfigManagerBase<?>>> MANAGERS =
			new ArrayList<Class<? extends WidgetConfigManagerBase<?>>>() {
		
				// ArrayList is Serializable, so this anonymous subclass carries its own
				// serialVersionUID.
				private static final long serialVersionUID = 1L;
		
				{
					// Same 27 entries, in the same order, as the large screen's list, except the
					// first: NotifyTypeConfigManager stands where
					// WidgetForecastIntervalConfigManager is there.
					add(NotifyTypeConfigManager.class);
					add(WidgetRainfallProbabilityConfigManager.class);
					add(WidgetTemperatureConfigManager.class);
					add(WidgetWarningConfigManager.class);
					add(WidgetAddressConfigManager.class);
					add(WidgetBackGroundConfigManager.class);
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

		// タイトル設定
		this.setTitle(R.string.widget_config_activity_title);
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
		// This MANAGERS is separate from the parent's private field of the same name. Without this
		// override, the inherited method would return the large screen's list.
		return MANAGERS;
	}
	
	/**
	 * AppWidgetProviderクラスを取得する。
	 * 共通処理として、各AppWidget共通機能を利用可能とするために使用する。
	 * @return AppWidgetProviderクラス
	 */
	@Override
	protected Class<? extends ChocoChipAppWidgetProvider> getAppWidgetProviderClass() {
		// Fixed to the small provider. This replaces the large screen's lookup, which would
		// otherwise return the large or extra-large class.
		return AmedesSmallAppWidgetProvider.class;
	}

	/**
	 * 最初に表示する設定画面のリソースIDを取得する
	 * @return 設定画面
	 */
	@Override
	protected int getPreferenceResourceId() {
		// Only this override makes the small screen open its own preference XML instead of the
		// large one.
		return R.xml.small_widget_config;
	}
}
