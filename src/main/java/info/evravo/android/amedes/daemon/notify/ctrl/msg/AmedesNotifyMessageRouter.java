/*
 * Registers, on init, which controller classes receive each message type in the notify daemon,
 * through the addRoute calls that GlobalMessageRouterBase supplies. Lifecycle and config messages
 * go to MainController, a location request goes to GetLocationController, and the location-got
 * message fans out to fourteen rainfall, probability and temperature notify controllers. The two
 * alarm messages go to the alarm controllers in the shared daemon package. Routes mix three enums
 * (notify-local, common global and daemon), so a message type defined in any of them can be bound
 * here.
 */
package info.evravo.android.amedes.daemon.notify.ctrl.msg;

import info.evravo.android.amedes.common.ctrl.msg.AmedesCommonGlobalMessageEnum;
import info.evravo.android.amedes.daemon.common.ctrl.RainfallAlarmController;
import info.evravo.android.amedes.daemon.common.ctrl.WeatherWarningAlarmController;
import info.evravo.android.amedes.daemon.common.ctrl.msg.AmedesDaemonMessageTypeEnum;
import info.evravo.android.amedes.daemon.notify.ctrl.CurrentRainfallNotifyController;
import info.evravo.android.amedes.daemon.notify.ctrl.CurrentTemperatureNotifyController;
import info.evravo.android.amedes.daemon.notify.ctrl.FifthForecastRainfallNotifyController;
import info.evravo.android.amedes.daemon.notify.ctrl.FirstForecastRainfallNotifyController;
import info.evravo.android.amedes.daemon.notify.ctrl.FourthForecastRainfallNotifyController;
import info.evravo.android.amedes.daemon.notify.ctrl.GetLocationController;
import info.evravo.android.amedes.daemon.notify.ctrl.MainController;
import info.evravo.android.amedes.daemon.notify.ctrl.MaxTemperatureNotifyController;
import info.evravo.android.amedes.daemon.notify.ctrl.MinTemperatureNotifyController;
import info.evravo.android.amedes.daemon.notify.ctrl.MostAmountOfRainfall15hNotifyController;
import info.evravo.android.amedes.daemon.notify.ctrl.MostAmountOfRainfallNotifyController;
import info.evravo.android.amedes.daemon.notify.ctrl.MostImmediateRainfallNotifyController;
import info.evravo.android.amedes.daemon.notify.ctrl.RainProbabilityNotifyController;
import info.evravo.android.amedes.daemon.notify.ctrl.SecondForecastRainfallNotifyController;
import info.evravo.android.amedes.daemon.notify.ctrl.SixthForecastRainfallNotifyController;
import info.evravo.android.amedes.daemon.notify.ctrl.ThirdForecastRainfallNotifyController;
import info.evravo.android.chocochip.msg.GlobalMessageRouterBase;

/**
 * Holds no state of its own; every route is declared in init.
 */
public class AmedesNotifyMessageRouter extends GlobalMessageRouterBase {

	/**
	 * Must list every message this router should deliver; a type with no addRoute call here gets
	 * no controller from this router.
	 */
	@Override
	public void init() {
		// Initialization, alarm receipt, notify deletion and config updates all go to the single
		// MainController.
		addRoute(AmedesNotifyMessageTypeEnum.NOTIFY_INITIALIZED,
				MainController.class);
		addRoute(AmedesNotifyMessageTypeEnum.NOTIFY_ALARM_RECEIVED,
				MainController.class);
		addRoute(AmedesCommonGlobalMessageEnum.NOTIFY_DELETED,
				MainController.class);
		addRoute(AmedesCommonGlobalMessageEnum.NOTIFY_CONFIG_UPDATED,
				MainController.class);

		addRoute(AmedesDaemonMessageTypeEnum.GET_LOCATION_KICKED,
				GetLocationController.class);

		// One message, many receivers: each listed controller is registered for the location
		// result, so adding a new notify item means appending its controller class here.
		addRoute(AmedesNotifyMessageTypeEnum.NOTIFY_LOCATION_GOT,
				MostImmediateRainfallNotifyController.class,
				MostAmountOfRainfallNotifyController.class,
				MostAmountOfRainfall15hNotifyController.class,
				CurrentRainfallNotifyController.class,
				FirstForecastRainfallNotifyController.class,
				SecondForecastRainfallNotifyController.class,
				ThirdForecastRainfallNotifyController.class,
				FourthForecastRainfallNotifyController.class,
				FifthForecastRainfallNotifyController.class,
				SixthForecastRainfallNotifyController.class,
				RainProbabilityNotifyController.class,
				CurrentTemperatureNotifyController.class,
				MaxTemperatureNotifyController.class,
				MinTemperatureNotifyController.class);

		// Both alarm controllers come from the common daemon package rather than the notify
		// package.
		addRoute(AmedesDaemonMessageTypeEnum.RAINFALL_ALARM_KICKED,
				RainfallAlarmController.class);
		addRoute(AmedesDaemonMessageTypeEnum.WEATHER_WARNING_ALARM_KICKED,
				WeatherWarningAlarmController.class);
	}

}
