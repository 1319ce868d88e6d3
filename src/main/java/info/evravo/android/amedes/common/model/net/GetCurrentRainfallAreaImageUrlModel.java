/*
 * Looks up the current rainfall area image URL for a location and zoom level on a background
 * AsyncTask, retries a failing lookup with growing waits, and reports the wrapped result or the
 * last error to the caller's handler. Every public get overload ends in the same path with a
 * default zoom of 10, and the Context-taking forms do not pass the context further. The handler is
 * called from doInBackground, on the worker thread rather than the main thread.
 */
package info.evravo.android.amedes.common.model.net;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import info.evravo.amedes.common.model.entity.GetCurrentRainfallAreaImageUrlResponseObject;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.amedes.ported.model.logic.GetImageUrlException;
import info.evravo.amedes.ported.model.logic.GetImageUrlModel;
import info.evravo.android.chocochip.model.net.IHttpApiResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class GetCurrentRainfallAreaImageUrlModel extends HttpApiModelBase {
	/**
	 * Maximum number of lookup attempts.
	 */
	private static final int RETRY = 5;
	public static void get(Location location,
			IHttpApiResponseHandler<GetCurrentRainfallAreaImageUrlResponseObject> responseHandler) {
		get(location, 10, responseHandler);
	}

	public static void get(Location location, int zoomLevel,
			IHttpApiResponseHandler<GetCurrentRainfallAreaImageUrlResponseObject> responseHandler) {
		handleLocal(location, zoomLevel, responseHandler);
	}

	public static void get(Location location,
			IHttpApiResponseHandler<GetCurrentRainfallAreaImageUrlResponseObject> responseHandler,
			Context context) {
		get(location, 10, responseHandler, context);
	}

	public static void get(Location location, int zoomLevel,
			IHttpApiResponseHandler<GetCurrentRainfallAreaImageUrlResponseObject> responseHandler,
			Context context) {
		handleLocal(location, zoomLevel, responseHandler);
	}
	
	private static Map<String, Object> createLocationParam(Location location) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("lat", location.getLatitude());
		result.put("lng", location.getLongitude());
		result.put("format", "object");
		return result;
	}

	private static void handleLocal(Location location, int zoomLevel,
			IHttpApiResponseHandler<GetCurrentRainfallAreaImageUrlResponseObject> responseHandler) {
		populateAndCallHandler(location, zoomLevel, responseHandler);

	}

	private static void populateAndCallHandler(final Location location,
			final int zoomLevel,
			final IHttpApiResponseHandler<GetCurrentRainfallAreaImageUrlResponseObject> responseHandler) {
		// If the task cannot be started, the error goes to onFailure with no connection.
		try {
			(new LocalAsyncTask(location, zoomLevel, responseHandler))
					.execute((String[]) null);
		} catch (Throwable e) {
			responseHandler.onFailure(null, e);
		}
	}

	private static class LocalAsyncTask extends
			AsyncTask<String, String, String> {
		private Location location;
		private int zoomLevel;
		private IHttpApiResponseHandler<GetCurrentRainfallAreaImageUrlResponseObject> responseHandler;

		public LocalAsyncTask(
				Location location,
				int zoomLevel,
				IHttpApiResponseHandler<GetCurrentRainfallAreaImageUrlResponseObject> responseHandler) {
			this.location = location;
			this.zoomLevel = zoomLevel;
			this.responseHandler = responseHandler;
		}

		@Override
		protected String doInBackground(String... params) {
			Throwable error = null;
			RainfallAreaImageUrl data = null;
			// Retry with a growing wait between attempts.
			for(int i=RETRY; i>0; i--) {
				try {
					data = GetImageUrlModel.getCurrentUrl(location.getLatitude(), location.getLongitude(), zoomLevel);
				} catch (GetImageUrlException e) {
					error = e;
					try {
						Thread.sleep(100*(RETRY-i)*(RETRY-i));
					} catch(InterruptedException ie){}
					continue;
				} finally {
					// Success ends the loop at once; a null return without an exception also ends
					// it through the break below, and onFailure then gets a null error.
					if(data != null) break;
				}
				break;
			}

			// error holds the exception from the last failed attempt.
			if (data == null) {
				responseHandler.onFailure(null, error);
				return null;
			}

			GetCurrentRainfallAreaImageUrlResponseObject resObject = new GetCurrentRainfallAreaImageUrlResponseObject();
			resObject.setMetadata(data.getMetadata());
			resObject.setCurrentUrl(data);

			// The base class's populateLocal runs on the object before the handler sees it.
			populateLocal(resObject);

			responseHandler.onSuccess(resObject);

			return null;
		}
	}
}
