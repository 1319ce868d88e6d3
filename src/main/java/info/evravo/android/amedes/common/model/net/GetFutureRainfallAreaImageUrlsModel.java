/*
 * Fetches the list of future rainfall-area image URLs for a location off the main thread and
 * passes the result to a response handler. Every public get goes through handleLocal and
 * populateAndHandle, which start a LocalAsyncTask. Its doInBackground calls
 * GetImageUrlModel.getFutureUrls with retries, wraps the URLs in a response object, adds the
 * rain-amount color table via populateLocal and calls onSuccess. Overloads without a zoom level
 * use 10.
 */
package info.evravo.android.amedes.common.model.net;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import info.evravo.amedes.common.model.entity.ForecastIntervalEnum;
import info.evravo.amedes.common.model.entity.GetFutureRainfallAreaImageUrlsResponseObject;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.amedes.ported.model.logic.GetImageUrlException;
import info.evravo.amedes.ported.model.logic.GetImageUrlModel;
import info.evravo.android.chocochip.model.net.IHttpApiResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetFutureRainfallAreaImageUrlsModel extends HttpApiModelBase {

	/**
	 * Maximum number of getFutureUrls attempts; the loop counter i runs from this value down to 1
	 * and also sets each wait.
	 */
	private static final int RETRY = 5;

	public static void get(Location location, ForecastIntervalEnum interval,
			IHttpApiResponseHandler<GetFutureRainfallAreaImageUrlsResponseObject> responseHandler) {
		get(location, 10, interval, responseHandler);
	}

	public static void get(final Location location, int zoomLevel, ForecastIntervalEnum interval,
			IHttpApiResponseHandler<GetFutureRainfallAreaImageUrlsResponseObject> responseHandler) {
		handleLocal(location, zoomLevel, interval, responseHandler);
	}
	
	public static void get(Location location, ForecastIntervalEnum interval,
			IHttpApiResponseHandler<GetFutureRainfallAreaImageUrlsResponseObject> responseHandler,
			Context context) {
		get(location, 10, interval, responseHandler);
	}

	public static void get(final Location location, int zoomLevel, ForecastIntervalEnum interval,
			IHttpApiResponseHandler<GetFutureRainfallAreaImageUrlsResponseObject> responseHandler,
			Context context) {
		handleLocal(location, zoomLevel, interval, responseHandler);
	}

	/**
	 * Packs latitude, longitude and the fixed format value into a map shaped for
	 * HttpApiModelBase's get methods, which turn each entry into a query pair.
	 */
	private static Map<String, Object> createLocationParam(Location location) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lat", location.getLatitude());
		params.put("lng", location.getLongitude());
		params.put("format", "object");
		return params;
	}

	private static void handleLocal(Location location, int zoomLevel, ForecastIntervalEnum interval,
			IHttpApiResponseHandler<GetFutureRainfallAreaImageUrlsResponseObject> responseHandler) {
		populateAndHandle(location, zoomLevel, interval, responseHandler);
	}
	
	private static void  populateAndHandle(Location location, int zoomLevel,
			ForecastIntervalEnum interval,
			IHttpApiResponseHandler<GetFutureRainfallAreaImageUrlsResponseObject> responseHandler) {
		// Anything thrown while creating or starting the task is passed to onFailure with no
		// connection, so the caller still gets a callback.
		try {
			new LocalAsyncTask(location, zoomLevel, interval, responseHandler).execute((String[])null);
		} catch (Throwable e) {
			responseHandler.onFailure(null, e);
		}
	}
	
	private static class LocalAsyncTask extends AsyncTask<String, String, String> {

		private Location location;
		private int zoomLevel;
		private ForecastIntervalEnum interval;
		private IHttpApiResponseHandler<GetFutureRainfallAreaImageUrlsResponseObject> responseHandler;
		
		public LocalAsyncTask(Location location, int zoomLevel,
				ForecastIntervalEnum interval,
				IHttpApiResponseHandler<GetFutureRainfallAreaImageUrlsResponseObject> responseHandler) {
			this.location = location;
			this.zoomLevel = zoomLevel;
			this.interval = interval;
			this.responseHandler = responseHandler;
		}

		/**
		 * Both handler callbacks are invoked here, on AsyncTask's worker thread, so a handler that
		 * touches views must switch to the main thread itself.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			List<RainfallAreaImageUrl> urls = null;
			GetImageUrlException exception = null;
			// retry with a growing wait between attempts
			for (int i = RETRY; i > 0; i--) {
				try {
								urls = GetImageUrlModel.getFutureUrls(
												location.getLatitude(), location.getLongitude(), zoomLevel, interval);
				} catch (GetImageUrlException e) {
					exception = e;
					try {
						// With i counting down from 5, the waits after failures one to five are 0,
						// 100, 400, 900 and 1600 ms.
						Thread.sleep((RETRY - i) * (RETRY - i) * 100);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				// Reached only when getFutureUrls returned without throwing, so the loop stops
				// after the first good attempt.
				break;
			}
			// A null list here reports failure with the most recently caught exception, or with
			// null if no attempt threw.
			if (urls == null) {
				responseHandler.onFailure(null, exception);
				return null;
			}
			GetFutureRainfallAreaImageUrlsResponseObject responseObject =
					new GetFutureRainfallAreaImageUrlsResponseObject();
			responseObject.setFutureUrls(urls);
			// Metadata is read from the first URL, so a successful result needs a non-empty list.
			responseObject.setMetadata(urls.get(0).getMetadata());
			populateLocal(responseObject);
			responseHandler.onSuccess(responseObject);
			return null;
		}
	}

}
