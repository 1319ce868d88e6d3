/*
 * Registers, in init, which controller class handles each message type. Any of the four widget
 * lifecycle messages, small or large, initialized or alarm-triggered, goes to MainController. Each
 * fetch request goes to its own controller, and the two alarm kinds go to shared daemon alarm
 * controllers. Routes mix types from the widget's own enum and the daemon's common enum.
 */
package info.evravo.android.amedes.daemon.widget.ctrl.msg;

import info.evravo.android.amedes.daemon.common.ctrl.RainfallAlarmController;
import info.evravo.android.amedes.daemon.common.ctrl.WeatherWarningAlarmController;
import info.evravo.android.amedes.daemon.common.ctrl.msg.AmedesDaemonMessageTypeEnum;
import info.evravo.android.amedes.daemon.widget.ctrl.GetImageController;
import info.evravo.android.amedes.daemon.widget.ctrl.GetImageUrlController;
import info.evravo.android.amedes.daemon.widget.ctrl.GetLocationController;
import info.evravo.android.amedes.daemon.widget.ctrl.GetManualLocationController;
import info.evravo.android.amedes.daemon.widget.ctrl.GetTemperatureController;
import info.evravo.android.amedes.daemon.widget.ctrl.GetWeatherWarningController;
import info.evravo.android.amedes.daemon.widget.ctrl.MainController;
import info.evravo.android.amedes.daemon.widget.ctrl.ReverseGeocodingController;
import info.evravo.android.chocochip.msg.GlobalMessageRouterBase;

/**
 * Amedesウィジェットにおけるメッセージルーター
 */
public class AmedesAppWidgetMessageRouter extends GlobalMessageRouterBase {
	@Override
	public void init() {
		// Both widget sizes and both triggers share one entry point; MainController tells them
		// apart by message type.
		addRoute(AmedesAppWidgetMessageTypeEnum.APPWIDGET_SMALL_INITIALIZED, MainController.class);
		addRoute(AmedesAppWidgetMessageTypeEnum.APPWIDGET_SMALL_ALARM_RECEIVED, 
				MainController.class);
		addRoute(AmedesAppWidgetMessageTypeEnum.APPWIDGET_LARGE_INITIALIZED, MainController.class);
		addRoute(AmedesAppWidgetMessageTypeEnum.APPWIDGET_LARGE_ALARM_RECEIVED, 
				MainController.class);
		addRoute(AmedesDaemonMessageTypeEnum.GET_LOCATION_KICKED, GetLocationController.class);
		addRoute(AmedesDaemonMessageTypeEnum.GET_MANUAL_LOCATION_KICKED, 
				GetManualLocationController.class);
		addRoute(AmedesDaemonMessageTypeEnum.GET_IMAGE_URL_KICKED, GetImageUrlController.class);
		addRoute(AmedesDaemonMessageTypeEnum.GET_IMAGE_KICKED, GetImageController.class);
		addRoute(AmedesDaemonMessageTypeEnum.REVERSE_GEOCODING_KICKED, 
				ReverseGeocodingController.class);
		addRoute(AmedesDaemonMessageTypeEnum.GET_TEMPERATURE_KICKED, 
				GetTemperatureController.class);
		// The only route keyed by a widget-specific fetch type; the other fetches use daemon
		// message types.
		addRoute(AmedesAppWidgetMessageTypeEnum.GET_WEATHER_WARNING_KICKED, 
				GetWeatherWarningController.class);
		addRoute(AmedesDaemonMessageTypeEnum.RAINFALL_ALARM_KICKED, 
				RainfallAlarmController.class);
		addRoute(AmedesDaemonMessageTypeEnum.WEATHER_WARNING_ALARM_KICKED, 
				WeatherWarningAlarmController.class);
	}
}
