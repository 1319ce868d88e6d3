package info.evravo.android.chocochip.model.net;

import java.net.HttpURLConnection;

/**
 * HTTP画像レスポンスハンドラーインターフェイス
 */
public interface IHttpImageResponseStrictHandler extends IHttpImageResponseHandler {
    /** 成功時処理 */
    void onHttpOk(HttpURLConnection con);
}
