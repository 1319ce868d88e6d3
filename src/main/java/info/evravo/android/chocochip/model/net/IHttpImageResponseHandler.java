package info.evravo.android.chocochip.model.net;

import android.graphics.Bitmap;

import java.net.HttpURLConnection;

/**
 * HTTP画像レスポンスハンドラーインターフェイス
 */
public interface IHttpImageResponseHandler {
    /** 成功時処理 */
    void onSuccess(Bitmap response);

    /** 失敗時処理 */
    void onFailure(HttpURLConnection con, Throwable e);
}
