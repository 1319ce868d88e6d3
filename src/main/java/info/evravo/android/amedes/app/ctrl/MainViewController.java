/*
 * Drives the main rainfall screen: it registers four child controllers in a list view and reacts
 * to global messages to load data for a location. When a location arrives through
 * GET_LOCATION_SUCCEEDED or LOCATION_UPDATED, it marks every child as loading, stores the
 * location, requests the current rainfall area image URL and starts the weather URL fetch. A
 * successful URL response comes back as a message that starts the image download. Each failing
 * stage sends its own message, which shows an error and stops the loading state of the affected
 * children. The stored location feeds refresh and the bookmark button, and the stored weatherUrls
 * decide which menu and web links are offered.
 */
package info.evravo.android.amedes.app.ctrl;

import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import info.evravo.amedes.common.model.entity.GetCurrentRainfallAreaImageUrlResponseObject;
import info.evravo.amedes.common.model.entity.Location;
import info.evravo.amedes.common.model.entity.WeatherUrlsEntity;
import info.evravo.amedes.ported.model.logic.GetWeatherUrlModel;
import info.evravo.android.amedes.AmedesLargeAppWidgetProvider;
import info.evravo.android.amedes.AmedesSmallAppWidgetProvider;
import info.evravo.android.amedes.AmedesXLargeAppWidgetProvider;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.app.model.pref.CurrentRainfallMapZoomLevelPreferenceModel;
import info.evravo.android.amedes.common.model.logic.AsyncWithLocation;
import info.evravo.android.amedes.common.model.logic.GetRainfallAmountImageModel;
import info.evravo.android.amedes.common.model.logic.SkinManager;
import info.evravo.android.amedes.common.model.net.GetCurrentRainfallAreaImageModel;
import info.evravo.android.amedes.common.model.net.GetCurrentRainfallAreaImageUrlModel;
import info.evravo.android.amedes.common.view.misc.OnManualLocationInputListener;
import info.evravo.android.amedes.common.view.parts.ManualLocationInput;
import info.evravo.android.chocochip.ctrl.ChildControllerBase;
import info.evravo.android.chocochip.ctrl.ViewControllerBase;
import info.evravo.android.chocochip.model.logic.Async;
import info.evravo.android.chocochip.model.net.IHttpApiResponseHandler;
import info.evravo.android.chocochip.model.net.IHttpImageResponseHandler;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.AppWidgetProviderUtil;
import info.evravo.android.chocochip.util.ErrorHandler;
import info.evravo.android.chocochip.util.IntentUtil;
import info.evravo.android.chocochip.util.LocationManagerUtil;
import info.evravo.android.chocochip.view.ControllerListAdapter;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class MainViewController extends ViewControllerBase {
	/**
	 * Filled by setupChildren; the start and stop loading helpers iterate it, so a child not added
	 * here never has its loading state changed by this controller.
	 */
	private List<MainViewChildControllerBase> children = new ArrayList<MainViewChildControllerBase>();
	/**
	 * Last location received through GET_LOCATION_SUCCEEDED or LOCATION_UPDATED. refresh re-sends
	 * it and the bookmark button forwards it; until one of those messages arrives it is null and
	 * refresh does nothing.
	 */
	private android.location.Location location;
	/**
	 * Set only by the getWeatherUrls success callback. While null, the menu omits the web link
	 * items and the link handlers ignore clicks. A later failure does not clear it, so an earlier
	 * result stays in use.
	 */
	private WeatherUrlsEntity weatherUrls;
	/**
	 * Wraps GetWeatherUrlModel.get in an AsyncWithLocation. The result is stored into weatherUrls,
	 * and a GetWeatherUrlsException becomes a GET_WEATHER_URLS_FAILED message, which
	 * receiveMessage turns into an error notice.
	 */
	private AsyncWithLocation<WeatherUrlsEntity, GetWeatherUrlModel.GetWeatherUrlsException> getWeatherUrls =
		new AsyncWithLocation<WeatherUrlsEntity, GetWeatherUrlModel.GetWeatherUrlsException>(
				new Async.ThrowableFunction<Location, WeatherUrlsEntity, GetWeatherUrlModel.GetWeatherUrlsException>() {
					@Override
					public WeatherUrlsEntity accept(Location location) throws GetWeatherUrlModel.GetWeatherUrlsException {
						return GetWeatherUrlModel.get(location);
					}
				},
				new Async.Consumer<WeatherUrlsEntity>() {
					@Override
					public void accept(WeatherUrlsEntity result) {
						weatherUrls = result;
					}
				},
				new Async.Consumer<GetWeatherUrlModel.GetWeatherUrlsException>() {
					@Override
					public void accept(GetWeatherUrlModel.GetWeatherUrlsException error) {
						sendMessage(AmedesGlobalMessageEnum.GET_WEATHER_URLS_FAILED);
					}
				}
				);

	@Override
	public void onRegister() {
		super.onRegister();
		// Each call adds four new children to the list, so this runs once per registration.
		setupChildren();
	}
	
	@Override
	public void onDestroy() {
		// The same cache is also cleared when a skin change is committed.
		GetRainfallAmountImageModel.clearCache();
	}
	
	/**
	 * Picks one of eight menus from three independent flags. A location provider enabled adds the
	 * relocate item, non-null weatherUrls adds the web links, and any small, large or extra-large
	 * widget adds the widget config item. A null widget id array counts as no widgets.
	 */
	@Override
	protected Integer getOptionsMenuResourceId() {
		int[] smallAppWidgetIds = AppWidgetProviderUtil.getAppWidgetIds(AmedesSmallAppWidgetProvider.class);
		int[] largeAppWidgetIds = AppWidgetProviderUtil.getAppWidgetIds(AmedesLargeAppWidgetProvider.class);
		int[] xlargeAppWidgetIds = AppWidgetProviderUtil.getAppWidgetIds(AmedesXLargeAppWidgetProvider.class);
		// Each null check guards its length read; for example small = null, large = {7}, xlarge =
		// {} gives true through the large term alone.
		boolean hasAppWidgetId =
				smallAppWidgetIds != null && smallAppWidgetIds.length > 0 ||
				largeAppWidgetIds != null && largeAppWidgetIds.length > 0 ||
				xlargeAppWidgetIds != null && xlargeAppWidgetIds.length > 0;
		
		// For example, with a provider enabled, weatherUrls still null and no widgets placed, the
		// result is the refresh_relocate menu.
		if (LocationManagerUtil.isProviderEnabled()) {
			if (weatherUrls == null) {
				if (hasAppWidgetId) {
					return R.menu.main_view_menu_refresh_relocate_config;
				} else {
					return R.menu.main_view_menu_refresh_relocate;
				}
			}
			
			if (hasAppWidgetId) {
				return R.menu.main_view_menu_refresh_relocate_link_config;
			} else {
				return R.menu.main_view_menu_refresh_relocate_link;
			}
		}

		// Reached only with no location provider enabled, so none of the four menus below offers
		// the relocate item.
		if (weatherUrls==null) {
			if (hasAppWidgetId) {
				return R.menu.main_view_menu_refresh_config;
			} else {
				return R.menu.main_view_menu_refresh;
			}
		}
		
		if (hasAppWidgetId) {
			return R.menu.main_view_menu_refresh_link_config;
		} 
		
		return R.menu.main_view_menu_refresh_link;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every case, handled or not, returns false.
		switch (item.getItemId()) {
		case R.id.main_view_refresh:
			refresh();
			return false;
		case R.id.main_view_privacy_policy:
			IntentUtil.openWebBrowser("http://data.example/privacy_policy.html");
			return false;
		case R.id.main_view_update_location:
			// The provider is checked again at selection time; with none enabled an error string
			// is shown instead of the location dialog.
			if (LocationManagerUtil.isProviderEnabled()) {
				sendMessage(AmedesGlobalMessageEnum.GET_LOCATION_DIALOG_KICKED, true);
			} else {
				ErrorHandler.handleError(R.string.main_view_no_location_provider);
			}
			return false;
		case R.id.main_view_widget_config:
			sendMessage(AmedesGlobalMessageEnum.WIDGET_CONFIG_VIEW_KICKED);
			return false;
		case R.id.main_view_link_to_web:
			// Each of the three link cases needs weatherUrls to be non-null; otherwise the click
			// does nothing.
			if (weatherUrls != null) {
				IntentUtil.openWebBrowser(weatherUrls.getForecastUrl());
			}
			return false;
		case R.id.main_view_link_to_web_bosai:
			if (weatherUrls != null) {
				IntentUtil.openWebBrowser(weatherUrls.getBosaiUrl());
			}
			return false;
		case R.id.main_view_link_to_web_temperature:
			if (weatherUrls != null) {
				IntentUtil.openWebBrowser(weatherUrls.getTemperatureUrl());
			}
			return false;
		case R.id.main_view_bookmark_config:
			sendMessage(AmedesGlobalMessageEnum.BOOKMARK_CONFIG_KICKED);
			return false;
		case R.id.main_view_notify_config:
			sendMessage(AmedesGlobalMessageEnum.NOTIFY_CONFIG_KICKED);
			return false;
		case R.id.main_view_skin_config:
			sendMessage(AmedesGlobalMessageEnum.SKIN_CONFIG_DIALOG_KICKED);
			return false;
		default:
			return false;
		}
	}
	
	@Override
	public void receiveMessage(GlobalMessageEnvelope message) {
		// GET_LOCATION_SUCCEEDED passes the saved zoom level to the URL request, while
		// LOCATION_UPDATED below uses the overload without it.
		if (message.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_LOCATION_SUCCEEDED)) {
			startChildrenLoading();

			// Stored before the fetches start, so refresh and the bookmark button use the newest
			// location even while loading.
			location = getMessageBody(message, android.location.Location.class);
			// The handler keeps this location so that it travels with the URL response, and later
			// with the image, in the follow-up messages.
			GetCurrentRainfallAreaImageUrlModel.get(location, CurrentRainfallMapZoomLevelPreferenceModel.loadZoomLevel(), new GetCurrentUrlResponseHandler(location));
			
			getWeatherUrls.execute(location);
		} else if (message.getGlobalMessageType().equals(AmedesGlobalMessageEnum.LOCATION_UPDATED)) {
			startChildrenLoading();

			location = getMessageBody(message, android.location.Location.class);
			GetCurrentRainfallAreaImageUrlModel.get(location, new GetCurrentUrlResponseHandler(location));
			
			getWeatherUrls.execute(location);
		} else if (message.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_WEATHER_URLS_FAILED)) {
			ErrorHandler.handleError(R.string.main_view_get_weather_urls_failure);
		} else if (message.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_CURRENT_IMAGE_URL_SUCCEEDED)) {
			// Body index 0 is the API response and index 1 is the location, in the order
			// GetCurrentUrlResponseHandler.onSuccess sends them.
			GetCurrentRainfallAreaImageUrlResponseObject apiRes =
				getMessageBodyAt(0, message, GetCurrentRainfallAreaImageUrlResponseObject.class);
			android.location.Location location = getMessageBodyAt(1, message, android.location.Location.class);
			GetCurrentRainfallAreaImageModel.get(apiRes, new GetCurrentRainfallAreaImageResponseHandler(apiRes, location));
		} else if (message.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_CURRENT_IMAGE_URL_FAILED)) {
			// URL and image failures stop only the current map and pinpoint children; the future
			// rainfall children keep their loading state.
			ErrorHandler.handleError(R.string.main_view_call_api_failure);
			stopCurrentRainfallContentsLoading();
		} else if (message.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_CURRENT_IMAGE_FAILED)) {
			ErrorHandler.handleError(R.string.main_view_get_current_image_failure);
			stopCurrentRainfallContentsLoading();
		} else if (message.getGlobalMessageType().equals(AmedesGlobalMessageEnum.NO_SUPPORTED_AREA_DIALOG_KICKED)) {
			// An unsupported area stops the loading state of all four children.
			stopChildrenLoading();
		} else if (message.getGlobalMessageType().equals(AmedesGlobalMessageEnum.UPDATE_MANUAL_LOCATION)) {
			// Only the text of the input field changes here; no fetch is started.
			String manualLocation = getMessageBodyAt(0, message, String.class);
			setManualLocation(manualLocation);
		} else if (message.getGlobalMessageType().equals(AmedesGlobalMessageEnum.SKIN_CONFIG_COMMITTED)) {
			// The cache is cleared and the static skin shared by the children is replaced before
			// refresh reloads for the stored location (nothing happens if no location is stored
			// yet).
			GetRainfallAmountImageModel.clearCache();
			MainViewChildControllerBase.skin = new SkinManager(getContext(), false);
			refresh();
		}
	}
		
	public void onMainBookmarkButtonClick(View view) {
		// location is still null if no location message has arrived yet.
		sendMessage(AmedesGlobalMessageEnum.BOOKMARK_LIST_KICKED, location);
	}
	
	/**
	 * Registers the four children, shows them through a ControllerListAdapter in the main list and
	 * wires the manual input field. That field sends LOCATION_MANUALLY_INPUT with the entered text
	 * and true.
	 */
	private void setupChildren() {
		children.add(new PinpointRainfallViewController());
		children.add(new FutureRainfallViewController());
		children.add(new CurrentRainfallAreaMapViewController());
		children.add(new FutureRainfallAreaMapViewController());
		
		for (ChildControllerBase child: children) {
			registerChildController(child);
		}

		ControllerListAdapter adapter = new ControllerListAdapter(getContext(), getChildren());

		ListView view = findViewById(R.id.mainContentsListView, ListView.class);
		view.setAdapter(adapter);
		view.setScrollbarFadingEnabled(false);
		
		/* set the callback of Manual Location Input */
		findViewById(R.id.mainManualLocationInput, ManualLocationInput.class).setOnManualLocationInputListener(new OnManualLocationInputListener() {
			@Override
			public void onInput(String manualLocation) {
				/* avoid virtual keyboard to cover DialogView in dialog mode */
				findViewById(R.id.mainContentsListView).requestFocus();

				sendMessage(
					AmedesGlobalMessageEnum.LOCATION_MANUALLY_INPUT,
					manualLocation,
					true
				);
			}
		});
	}
	
	/**
	 * Reuses the GET_LOCATION_SUCCEEDED message instead of starting the fetches directly; with no
	 * stored location it does nothing.
	 */
	private void refresh() {
		if (location != null) {
			sendMessage(AmedesGlobalMessageEnum.GET_LOCATION_SUCCEEDED, location);
		}
	}
	
	private void setManualLocation(String manualLocation) {
		findViewById(R.id.mainManualLocationInput, ManualLocationInput.class).setText(manualLocation);
	}
	
	private void startChildrenLoading() {
		for (MainViewChildControllerBase ctrl: children) {
			ctrl.startLoading();
		}
	}
	
	private void stopChildrenLoading() {
		for (MainViewChildControllerBase ctrl: children) {
			ctrl.stopLoading();
		}	
	}
	
	/**
	 * Matching uses instanceof, so subclasses of these two controllers are stopped as well.
	 */
	private void stopCurrentRainfallContentsLoading() {
		for (MainViewChildControllerBase ctrl: children) {
			if (
				ctrl instanceof CurrentRainfallAreaMapViewController ||
				ctrl instanceof PinpointRainfallViewController) {
				ctrl.stopLoading();
			}
		}	
	}

	/**
	 * Turns the URL API callbacks into messages. The location given at construction goes out as
	 * the second body item, so the image step knows which location the response belongs to. On
	 * failure the connection and cause are dropped, and only the message type is sent.
	 */
	private class GetCurrentUrlResponseHandler implements IHttpApiResponseHandler<GetCurrentRainfallAreaImageUrlResponseObject> {
		private android.location.Location location;
		
		public GetCurrentUrlResponseHandler() {
			
		}
		
		public GetCurrentUrlResponseHandler(android.location.Location location) {
			this.location = location;
		}
		
		@Override
		public void onSuccess(GetCurrentRainfallAreaImageUrlResponseObject apiRes) {
			sendMessage(AmedesGlobalMessageEnum.GET_CURRENT_IMAGE_URL_SUCCEEDED, apiRes, location);
		}
	
		@Override
		public void onFailure(HttpURLConnection conn, Throwable cause) {
			sendMessage(AmedesGlobalMessageEnum.GET_CURRENT_IMAGE_URL_FAILED);
		}
	}

	/**
	 * Keeps the API response and location so that GET_CURRENT_IMAGE_SUCCEEDED carries the bitmap,
	 * the response and the location, in that order.
	 */
	private class GetCurrentRainfallAreaImageResponseHandler implements IHttpImageResponseHandler {
		private GetCurrentRainfallAreaImageUrlResponseObject apiRes;
		private android.location.Location location;
		
		public GetCurrentRainfallAreaImageResponseHandler(GetCurrentRainfallAreaImageUrlResponseObject apiRes, android.location.Location location) {
			this.apiRes = apiRes;
			this.location = location;
		}
		
		@Override
		public void onSuccess(Bitmap image) {
			sendMessage(AmedesGlobalMessageEnum.GET_CURRENT_IMAGE_SUCCEEDED, image, apiRes, location);
		}
	
		@Override
		public void onFailure(HttpURLConnection conn, Throwable cause) {
			sendMessage(AmedesGlobalMessageEnum.GET_CURRENT_IMAGE_FAILED);
		}
	}
	
	@Override
	protected int getAdViewId() {
		return R.id.adView;
	}

	@Override
	protected int getRootViewId() {
		return R.layout.main_view;
	}
}
