/*
 * Starts an asynchronous download of the current rainfall area image from the URL held in a
 * previously fetched response object, and passes the bitmap or the error to the given handler. The
 * second form also hands a Context to the requester.
 */
package info.evravo.android.amedes.common.model.net;

import android.content.Context;

import info.evravo.amedes.common.model.entity.GetCurrentRainfallAreaImageUrlResponseObject;
import info.evravo.android.chocochip.model.net.AsyncHttpImageRequester;
import info.evravo.android.chocochip.model.net.IHttpImageResponseHandler;

/**
 * 雨雲の画像を取得するモデル
 *
 */
public class GetCurrentRainfallAreaImageModel {
	public static void get(
			GetCurrentRainfallAreaImageUrlResponseObject data,
			IHttpImageResponseHandler handler) {
		AsyncHttpImageRequester.get(data.getCurrentUrl().getUrl(), handler);
	}
	
	public static void get(
			GetCurrentRainfallAreaImageUrlResponseObject data,
			IHttpImageResponseHandler handler,
			Context context) {
		AsyncHttpImageRequester.get(data.getCurrentUrl().getUrl(), handler, context);
	}
}
