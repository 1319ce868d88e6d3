/*
 * Builds the routing table that maps each global message type to the controller classes that
 * receive it. init registers every route with addRoute, passing one message type followed by one
 * or more controller classes, so a single message can fan out to several controllers. Most types
 * come from AmedesGlobalMessageEnum; the three notify types come from
 * AmedesCommonGlobalMessageEnum and share the same registration call. Routes for one feature are
 * grouped together: location, current images, future images, geocoding, pinpoint weather data, the
 * map screens, notifications, bookmarks and permissions.
 */
package info.evravo.android.amedes.app.ctrl.msg;

import info.evravo.android.amedes.app.ctrl.BookmarkConfigViewController;
import info.evravo.android.amedes.app.ctrl.BookmarkListController;
import info.evravo.android.amedes.app.ctrl.CurrentRainfallAreaMapViewController;
import info.evravo.android.amedes.app.ctrl.FullScreenMapController;
import info.evravo.android.amedes.app.ctrl.FutureRainfallAreaMapViewController;
import info.evravo.android.amedes.app.ctrl.FutureRainfallViewController;
import info.evravo.android.amedes.app.ctrl.GeocodingDialogsController;
import info.evravo.android.amedes.app.ctrl.GetLocationDialogController;
import info.evravo.android.amedes.app.ctrl.ImmediateRainfallForecastMapController;
import info.evravo.android.amedes.app.ctrl.MainViewController;
import info.evravo.android.amedes.app.ctrl.ManualLocationInputDialogController;
import info.evravo.android.amedes.app.ctrl.MapImageActionListController;
import info.evravo.android.amedes.app.ctrl.NoSupportedAreaDialogController;
import info.evravo.android.amedes.app.ctrl.NotifyConfigController;
import info.evravo.android.amedes.app.ctrl.PastRainfallAreaMapViewController;
import info.evravo.android.amedes.app.ctrl.PinpointRainfallViewController;
import info.evravo.android.amedes.app.ctrl.SkinConfigDialogController;
import info.evravo.android.amedes.app.ctrl.StartUpController;
import info.evravo.android.amedes.app.ctrl.ThunderMapController;
import info.evravo.android.amedes.app.ctrl.WidgetConfigViewController;
import info.evravo.android.amedes.common.ctrl.msg.AmedesCommonGlobalMessageEnum;
import info.evravo.android.chocochip.msg.GlobalMessageRouterBase;

public class AmedesMessageRouter extends
        GlobalMessageRouterBase {

    @Override
    public void init() {
        // The startup message goes only to StartUpController.
        this.addRoute(AmedesGlobalMessageEnum.APPLICATION_STARTED,
                StartUpController.class);
        this.addRoute(AmedesGlobalMessageEnum.GET_LOCATION_DIALOG_KICKED,
                GetLocationDialogController.class);
        // A successful location fix reaches four controllers at once: the main view, the pinpoint
        // view, the future rainfall view and the current area map. This is the message
        // GetLocationSucceededDispatcher sends for a normal launch or any non-map widget action.
        this.addRoute(AmedesGlobalMessageEnum.GET_LOCATION_SUCCEEDED,
                MainViewController.class, PinpointRainfallViewController.class, FutureRainfallViewController.class, CurrentRainfallAreaMapViewController.class);
        // A location update reaches only the main and pinpoint views, not the future or map views
        // that receive a full location success.
        this.addRoute(AmedesGlobalMessageEnum.LOCATION_UPDATED,
                MainViewController.class, PinpointRainfallViewController.class);
        // Results of fetching the current image URL, and the weather URL failure, are handled only
        // by the main view.
        this.addRoute(AmedesGlobalMessageEnum.GET_CURRENT_IMAGE_URL_SUCCEEDED,
                MainViewController.class);
        this.addRoute(AmedesGlobalMessageEnum.GET_CURRENT_IMAGE_URL_FAILED,
                MainViewController.class);
        this.addRoute(AmedesGlobalMessageEnum.GET_WEATHER_URLS_FAILED,
            MainViewController.class);
        // Results for the current image itself go to both the pinpoint view and the current area
        // map.
        this.addRoute(AmedesGlobalMessageEnum.GET_CURRENT_IMAGE_SUCCEEDED,
                PinpointRainfallViewController.class, CurrentRainfallAreaMapViewController.class);
        this.addRoute(AmedesGlobalMessageEnum.GET_CURRENT_IMAGE_FAILED,
                PinpointRainfallViewController.class, CurrentRainfallAreaMapViewController.class);
        // The map-specific current image results go only to the current area map controller.
        this.addRoute(AmedesGlobalMessageEnum.GET_CURRENT_MAP_IMAGE_SUCCEEDED,
                CurrentRainfallAreaMapViewController.class);
        this.addRoute(AmedesGlobalMessageEnum.GET_CURRENT_MAP_IMAGE_FAILED,
                CurrentRainfallAreaMapViewController.class);
        // The four future image URL and future image results are each delivered to both the future
        // rainfall view and the future area map.
        this.addRoute(
                AmedesGlobalMessageEnum.GET_FUTURE_IMAGE_URLS_SUCCEEDED,
                FutureRainfallViewController.class, FutureRainfallAreaMapViewController.class);
        this.addRoute(
                AmedesGlobalMessageEnum.GET_FUTURE_IMAGE_URLS_FAILED,
                FutureRainfallViewController.class, FutureRainfallAreaMapViewController.class);
        this.addRoute(
                AmedesGlobalMessageEnum.GET_FUTURE_IMAGES_SUCCEEDED,
                FutureRainfallViewController.class, FutureRainfallAreaMapViewController.class);
        this.addRoute(
                AmedesGlobalMessageEnum.GET_FUTURE_IMAGES_FAILED,
                FutureRainfallViewController.class, FutureRainfallAreaMapViewController.class);
        // Future map image results go only to the future area map, unlike the shared future image
        // results above.
        this.addRoute(AmedesGlobalMessageEnum.GET_FUTURE_MAP_IMAGE_SUCCEEDED,
                FutureRainfallAreaMapViewController.class);
        this.addRoute(AmedesGlobalMessageEnum.GET_FUTURE_MAP_IMAGE_FAILED,
                FutureRainfallAreaMapViewController.class);
        this.addRoute(AmedesGlobalMessageEnum.FULL_SCREEN_MAP_VIEW_KICKED,
                FullScreenMapController.class);
        // The unsupported-area message reaches both its dialog controller and the main view.
        this.addRoute(AmedesGlobalMessageEnum.NO_SUPPORTED_AREA_DIALOG_KICKED, NoSupportedAreaDialogController.class, MainViewController.class);
        // A failure loading an image for another area or time goes only to the future area map.
        this.addRoute(
                AmedesGlobalMessageEnum.GET_ANOTHER_AREA_TIME_IMAGE_FAILED,
                FutureRainfallAreaMapViewController.class);
        // Manual location input and forward geocoding results are both handled by the geocoding
        // dialogs controller.
        this.addRoute(AmedesGlobalMessageEnum.LOCATION_MANUALLY_INPUT,
                GeocodingDialogsController.class);
        this.addRoute(AmedesGlobalMessageEnum.GEOCODING_FINISHED,
                GeocodingDialogsController.class);
        // Opening the manual input dialog is routed to a separate controller from the geocoding
        // results.
        this.addRoute(
                AmedesGlobalMessageEnum.MANUAL_LOCATION_INPUT_DIALOG_KICHED,
                ManualLocationInputDialogController.class);
        // Reverse geocoding results go only to the pinpoint view.
        this.addRoute(
                AmedesGlobalMessageEnum.REVERSE_GEOCODING_FINISHED,
                PinpointRainfallViewController.class);
        this.addRoute(
                AmedesGlobalMessageEnum.WIDGET_CONFIG_VIEW_KICKED,
                WidgetConfigViewController.class);
        // Temperature and weather warning results, success and failure, all go to the pinpoint
        // view.
        this.addRoute(AmedesGlobalMessageEnum.GET_TEMPERATURE_SUCCEEDED,
                PinpointRainfallViewController.class);
        this.addRoute(AmedesGlobalMessageEnum.GET_TEMPERATURE_FAILURE,
                PinpointRainfallViewController.class);
        this.addRoute(AmedesGlobalMessageEnum.GET_WEATHER_WARNING_SUCCEEDED,
                PinpointRainfallViewController.class);
        this.addRoute(AmedesGlobalMessageEnum.GET_WEATHER_WARNING_FAILURE,
                PinpointRainfallViewController.class);
        // Opening the action list for a map image goes to its own controller.
        this.addRoute(AmedesGlobalMessageEnum.MAP_IMAGE_ACTION_LIST_KICKED,
                MapImageActionListController.class);
        // This is one of the three map messages GetLocationSucceededDispatcher sends when the app
        // is opened from a widget.
        this.addRoute(AmedesGlobalMessageEnum.PAST_RAINFALL_AREA_MAP_KICKED,
                PastRainfallAreaMapViewController.class);
        // Past rainfall image URL results go to the same past rainfall map controller that handles
        // its opening message.
        this.addRoute(
                AmedesGlobalMessageEnum.GET_PAST_RAINFALL_IMAGE_URLS_SUCCEEDED,
                PastRainfallAreaMapViewController.class);
        this.addRoute(
                AmedesGlobalMessageEnum.GET_PAST_RAINFALL_IMAGE_URLS_FAILED,
                PastRainfallAreaMapViewController.class);
        this.addRoute(AmedesGlobalMessageEnum.PAST_RAINFALL_AREA_MAP_KICKED,
                PastRainfallAreaMapViewController.class);
        // Opening the skin dialog and committing a skin go to different controllers; the commit
        // goes to the main view.
        this.addRoute(AmedesGlobalMessageEnum.SKIN_CONFIG_DIALOG_KICKED,
                SkinConfigDialogController.class);
        this.addRoute(AmedesGlobalMessageEnum.SKIN_CONFIG_COMMITTED,
                MainViewController.class);
        // Every thunder map message, from opening the screen to URL and image results, is handled
        // by ThunderMapController alone.
        this.addRoute(AmedesGlobalMessageEnum.THUNDER_MAP_KICKED,
                ThunderMapController.class);
        this.addRoute(AmedesGlobalMessageEnum.GET_THUNDER_MAP_URL_SUCCEEDED,
                ThunderMapController.class);
        this.addRoute(AmedesGlobalMessageEnum.GET_THUNDER_MAP_URL_FAILURE,
                ThunderMapController.class);
        this.addRoute(AmedesGlobalMessageEnum.GET_THUNDER_MAP_SUCCEEDED,
                ThunderMapController.class);
        this.addRoute(AmedesGlobalMessageEnum.GET_THUNDER_MAP_FAILURE,
                ThunderMapController.class);
        // Every immediate forecast map message, from opening to URL and image results, is handled
        // by one controller; the opening message comes from the dispatcher's one-hour forecast
        // case.
        this.addRoute(AmedesGlobalMessageEnum.IMMEDIATE_FORECAST_MAP_KICKED,
                ImmediateRainfallForecastMapController.class);
        this.addRoute(AmedesGlobalMessageEnum.GET_IMMEDIATE_FORECAST_MAP_URL_SUCCEEDED,
                ImmediateRainfallForecastMapController.class);
        this.addRoute(AmedesGlobalMessageEnum.GET_IMMEDIATE_FORECAST_MAP_URL_FAILURE,
                ImmediateRainfallForecastMapController.class);
        this.addRoute(AmedesGlobalMessageEnum.GET_IMMEDIATE_FORECAST_MAP_SUCCEEDED,
                ImmediateRainfallForecastMapController.class);
        this.addRoute(AmedesGlobalMessageEnum.GET_IMMEDIATE_FORECAST_MAP_FAILURE,
                ImmediateRainfallForecastMapController.class);
        // Updating a manual location goes to the main view.
        this.addRoute(AmedesGlobalMessageEnum.UPDATE_MANUAL_LOCATION,
                MainViewController.class);
        this.addRoute(AmedesGlobalMessageEnum.NOTIFY_CONFIG_KICKED,
                NotifyConfigController.class);
        // These notify messages belong to AmedesCommonGlobalMessageEnum rather than the app's
        // enum, and all reach NotifyConfigController together with its opening message.
        this.addRoute(AmedesCommonGlobalMessageEnum.NOTIFY_CREATED,
                NotifyConfigController.class);
        this.addRoute(AmedesCommonGlobalMessageEnum.NOTIFY_DELETED,
                NotifyConfigController.class);
        this.addRoute(AmedesCommonGlobalMessageEnum.NOTIFY_CONFIG_UPDATED,
                NotifyConfigController.class);
        // Bookmark configuration and the bookmark list use separate controllers; bookmark
        // geocoding results go back to the list.
        this.addRoute(AmedesGlobalMessageEnum.BOOKMARK_CONFIG_KICKED,
                BookmarkConfigViewController.class);
        this.addRoute(AmedesGlobalMessageEnum.BOOKMARK_LIST_KICKED,
                BookmarkListController.class);
        this.addRoute(AmedesGlobalMessageEnum.BOOKMARK_GEOCODING_FINISHED,
                BookmarkListController.class);
        // A change of future image interval goes only to the future rainfall view, not to the
        // future area map.
        this.addRoute(AmedesGlobalMessageEnum.FUTURE_IMAGE_INTERVAL_CHANGED,
                FutureRainfallViewController.class);
        // Permission results are delivered to both the map image action list and the skin dialog
        // controllers.
        this.addRoute(AmedesGlobalMessageEnum.ON_REQUEST_PERMISSION_RESULT,
                MapImageActionListController.class,
                SkinConfigDialogController.class);
    }

}
