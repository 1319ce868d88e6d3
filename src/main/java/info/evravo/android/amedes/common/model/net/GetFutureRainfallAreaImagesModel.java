/*
 * Downloads every image of a future-rainfall URL list in parallel and delivers them together,
 * ordered by forecast time. get starts one AsyncHttpImageRequester call per URL, each with its own
 * OneImageResponseHandler that shares the call's result map, expected count and failure flag. The
 * handler whose bitmap completes the map sorts and reports the batch. The first failure is
 * reported once and leaves the map short, so no success follows.
 */
package info.evravo.android.amedes.common.model.net;

import android.content.Context;
import android.graphics.Bitmap;

import info.evravo.amedes.common.model.entity.GetFutureRainfallAreaImageUrlsResponseObject;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.android.chocochip.model.net.AsyncHttpImageRequester;
import info.evravo.android.chocochip.model.net.IHttpImageResponseHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.NoSuchElementException;

public class GetFutureRainfallAreaImagesModel {

	public static void get(
			GetFutureRainfallAreaImageUrlsResponseObject responseObject,
			IFutureRainfallAreaimagesResponseHandler responseHandler) {
		LinkedHashMap<RainfallAreaImageUrl, Bitmap> images =
				new LinkedHashMap<RainfallAreaImageUrl, Bitmap>();
		// A one-element array gives all handlers of this call one mutable flag, separate from the
		// flags of other calls.
		boolean[] failureReported = new boolean[1];
		for (RainfallAreaImageUrl url : responseObject.getFutureUrls()) {
			OneImageResponseHandler r = new OneImageResponseHandler(images, url,
					responseHandler, responseObject.getFutureUrls().size());
			r.failureReported = failureReported;
			AsyncHttpImageRequester.get(url.getUrl(), r);
		}
	}

	/**
	 * Same as the first get, except that the context is passed on to each image request.
	 */
	public static void get(
			GetFutureRainfallAreaImageUrlsResponseObject responseObject,
			IFutureRainfallAreaimagesResponseHandler responseHandler,
					Context context) {
		LinkedHashMap<RainfallAreaImageUrl, Bitmap> images =
				new LinkedHashMap<RainfallAreaImageUrl, Bitmap>();
		boolean[] failureReported = new boolean[1];
		for (RainfallAreaImageUrl url : responseObject.getFutureUrls()) {
			OneImageResponseHandler r = new OneImageResponseHandler(images, url,
					responseHandler, responseObject.getFutureUrls().size());
			r.failureReported = failureReported;
			AsyncHttpImageRequester.get(url.getUrl(), r, context);
		}
	}

	/**
	 * Static lock shared by every handler of every batch, so map updates and completion checks
	 * never interleave.
	 */
	private static final Object SYNC = new Object();

	private static class OneImageResponseHandler implements IHttpImageResponseHandler {

		private LinkedHashMap<RainfallAreaImageUrl, Bitmap> images;
		private RainfallAreaImageUrl url;
		private IFutureRainfallAreaimagesResponseHandler handler;
		private boolean[] failureReported;
		private int numOfImages;

		public OneImageResponseHandler(
				LinkedHashMap<RainfallAreaImageUrl, Bitmap> images,
				RainfallAreaImageUrl url,
				IFutureRainfallAreaimagesResponseHandler handler,
				int numOfImages) {
			this.images = images;
			this.url = url;
			this.handler = handler;
			this.numOfImages = numOfImages;
		}

		public void onSuccess(Bitmap bitmap) {
			synchronized (SYNC) {
				images.put(url, bitmap);
				// Completion counts map keys: with three distinct URLs, whichever bitmap arrives
				// third triggers sorting and delivery.
				if (images.size() == numOfImages && numOfImages != 0) {
					ArrayList<RainfallAreaImageUrl> keyForSort;
					try {
						keyForSort = new ArrayList<RainfallAreaImageUrl>(
								images.keySet());
					} catch (NoSuchElementException e) {
						handler.onFailure(null, e);
						return;
					}
					Collections.sort(keyForSort,
							new Comparator<RainfallAreaImageUrl>() {
								@Override
								public int compare(RainfallAreaImageUrl lhs,
										RainfallAreaImageUrl rhs) {
									// Orders the earliest forecast first by subtracting
									// millisecond timestamps; 12:00 against 12:05 gives -300000.
									return (int) (lhs.getCalendar().getTimeInMillis() - 
											rhs.getCalendar().getTimeInMillis());
								}
							});
					LinkedHashMap<RainfallAreaImageUrl, Bitmap> sortedImages =
							new LinkedHashMap<RainfallAreaImageUrl, Bitmap>();
					for (RainfallAreaImageUrl k : keyForSort) {
						// Entries whose bitmap is null are dropped, so the result can hold fewer
						// images than URLs.
						if (images.get(k) == null) {
							continue;
						}
						sortedImages.put(k, images.get(k));
					}
					// If every bitmap was null, failure is reported with neither a connection nor
					// an exception.
					if (sortedImages.size() == 0) {
						handler.onFailure(null, null);
						return;
					}
					handler.onSuccess(sortedImages);
				}
			}
		}

		public void onFailure(HttpURLConnection httpURLConnection, Throwable e) {
			// The flag is shared by all images of one request, so failure is reported once.
			synchronized (SYNC) {
				if (!failureReported[0]) {
					failureReported[0] = true;
					handler.onFailure(httpURLConnection, e);
				}
			}
		}

	}
}
