/*
 * Configuration screen for the large home-screen widget. It answers the hooks of
 * AmedesDaemonConfigActivityBase: which setting manager classes to use, which preference XML to
 * show first, and which provider class the screen acts for. Only the provider choice depends on
 * the widget. When the inherited appWidgetId belongs to the extra-large provider, that class is
 * returned; otherwise the large one is. AmedesSmallWidgetConfigActivity extends this class and
 * overrides each of these hooks with its own answer.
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
import info.evravo.android.amedes.daemon.widget.config.WidgetAddressConfigManager;
import info.evravo.android.amedes.daemon.widget.config.WidgetBackGroundConfigManager;
import info.evravo.android.amedes.daemon.widget.config.WidgetForecastIntervalConfigManager;
import info.evravo.android.amedes.daemon.widget.config.WidgetRainfallProbabilityConfigManager;
import info.evravo.android.amedes.daemon.widget.config.WidgetTemperatureConfigManager;
import info.evravo.android.amedes.daemon.widget.config.WidgetWarningConfigManager;
import info.evravo.android.chocochip.appwidget.ChocoChipAppWidgetProvider;
import info.evravo.android.chocochip.appwidget.config.WidgetConfigManagerBase;
import info.evravo.android.chocochip.util.AppWidgetProviderUtil;

import java.util.ArrayList;
import java.util.List;

public class AmedesLargeWidgetConfigActivity extends AmedesDaemonConfigActivityBase{
	// ---------------------------------
	//
	// MEMBERS
	//
	// ---------------------------------
	/** 設定マネージャクラス 一覧 */
	private static List<Class<? extends WidgetConfigManagerBase<?>>> MANAGERS =
			new ArrayList<Class<? extends WidgetConfigManagerBase<?>>>() {
		
				// ArrayList is Serializable, so the anonymous subclass declares its own
				// serialVersionUID.
				private static final long serialVersionUID = 1L;
		
				{
					// The 27 entries are added once, when the class loads, by the instance
					// initializer of this anonymous ArrayList subclass. The last 21 of them, from
					// WidgetUpdateIntervalConfigManager onward, are the same classes in the same
					// order as the notification screen's list.
					add(WidgetForecastIntervalConfigManager.class);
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
		// Hands back the one static list itself, not a copy. Any change a caller makes to it shows
		// up in every later call and in every instance of this screen.
		return MANAGERS;
	}

	/**
	 * AppWidgetProviderクラスを取得する。
	 * 共通処理として、各AppWidget共通機能を利用可能とするために使用する。
	 * @return AppWidgetProviderクラス
	 */
	@Override
	protected Class<? extends ChocoChipAppWidgetProvider> getAppWidgetProviderClass() {
		// This pairing is what the base class uses to reach the large provider's shared functions.
		// It has to agree with the preference XML returned below. An extra-large widget opens this
		// screen too; its OK and cancel go to its own provider, which keys and cancels its alarm.
		for (int id : AppWidgetProviderUtil.getAppWidgetIds(AmedesXLargeAppWidgetProvider.class, this)) {
			// Compares appWidgetId with every id currently registered to the extra-large provider.
			// Example: if that provider holds ids 5 and 9 and appWidgetId is 9, the second pass
			// returns the extra-large class. If appWidgetId is 4, the loop finishes without a
			// match.
			if (id == appWidgetId) {
				// The first match returns at once, so a repeated id in the array does not change
				// the result.
				return AmedesXLargeAppWidgetProvider.class;
			}
		}
		// Reached when nothing matched, which includes the case where the extra-large provider has
		// no ids at all.
		return AmedesLargeAppWidgetProvider.class;
	}

	/**
	 * 最初に表示する設定画面のリソースIDを取得する
	 * @return 設定画面
	 */
	@Override
	protected int getPreferenceResourceId() {
		// Chosen without regard to the provider, so large and extra-large widgets both open this
		// same preference layout.
		return R.xml.large_widget_config;
	}
}
