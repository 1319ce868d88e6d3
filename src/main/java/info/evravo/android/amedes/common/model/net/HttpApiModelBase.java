/*
 * Base for HTTP API models. It builds a GET URL from a fixed server address, a path and a
 * parameter map, then hands it to AsyncHttpApiRequester with the handler and result class.
 * populateLocal fills the shared rain-amount color list into response objects.
 */
package info.evravo.android.amedes.common.model.net;

import android.content.Context;

import info.evravo.amedes.common.model.entity.RainfallAmountColor;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrlsResponseObjectBase;
import info.evravo.amedes.ported.cnst.RainfallAmountList;
import info.evravo.android.chocochip.model.net.AsyncHttpApiRequester;
import info.evravo.android.chocochip.model.net.IHttpApiResponseHandler;

import java.util.ArrayList;
import java.util.Map;

public class HttpApiModelBase {

	protected static <T> void get(String path,
			Map<String, Object> params, IHttpApiResponseHandler<T> responseHandler,
			Class<T> clazz, Context context) {
		AsyncHttpApiRequester.get(createUrl(path, params, responseHandler, clazz),
				responseHandler, clazz, context);
	}

	protected static <T> void get(String path,
			Map<String, Object> params, IHttpApiResponseHandler<T> responseHandler,
			Class<T> clazz) {
		AsyncHttpApiRequester.get(createUrl(path, params, responseHandler, clazz),
				responseHandler, clazz);
	}

	/**
	 * Appends the path, then '?', then key=value pairs joined by '&' in the map's iteration order,
	 * using each value's toString without encoding. Lat 35.0 and lng 139.0 with path p give
	 * p?lat=35.0&lng=139.0 after the base. An empty map leaves a trailing '?', and a null value
	 * throws.
	 */
	private static <T> String createUrl(String path,
			Map<String, Object> params, IHttpApiResponseHandler<T> responseHandler,
			Class<T> clazz) {
		StringBuilder builder = new StringBuilder();
		builder.append("http://rain-server.example/");
		builder.append(path);
		builder.append('?');
		boolean notFirstParam = false;
		for (String key : params.keySet()) {
			if (notFirstParam) {
				builder.append('&');
			}
			builder.append(key);			
			builder.append('=');			
			builder.append(params.get(key).toString());
			notFirstParam = true;
		}
		return builder.toString();
	}

	protected static void populateLocal(RainfallAreaImageUrlsResponseObjectBase responseObject) {
		responseObject.setRainfallAmountColors(new ArrayList<RainfallAmountColor>());
		for (RainfallAmountColor r : RainfallAmountList.list) {
			responseObject.getRainfallAmountColors().add(r);
		}
		responseObject.setStackTrace("success");
	}

}
