package info.evravo.android.chocochip.model.net;

import java.net.HttpURLConnection;

/**
 * HTTPレスポンスハンドラーインターフェイス
 */
public interface IHttpResponseHandler {
    /** 成功時処理 */
    void onSuccess(HttpURLConnection con);

    /** 失敗時処理 */
    void onFailure(HttpURLConnection con, Throwable e);
}
