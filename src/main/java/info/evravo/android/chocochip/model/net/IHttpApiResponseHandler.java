package info.evravo.android.chocochip.model.net;

import java.net.HttpURLConnection;

/**
 * HTTPレスポンスハンドラーインターフェイス
 */
public interface IHttpApiResponseHandler<T> {
    /** 成功時処理 */
    void onSuccess(T object);

    /** 失敗時処理 */
    void onFailure(HttpURLConnection con, Throwable e);
}
