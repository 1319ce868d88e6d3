/*
 * Callback for a batch of future rainfall-area images: onSuccess gets bitmaps ordered by time,
 * onFailure gets the first failure.
 */
package info.evravo.android.amedes.common.model.net;

import android.graphics.Bitmap;

import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;

public interface IFutureRainfallAreaimagesResponseHandler {

	void onSuccess(LinkedHashMap<RainfallAreaImageUrl, Bitmap> images);

	void onFailure(HttpURLConnection httpURLConnection, Throwable e);

}
