/*
 * Runs HTTP GET requests on an AsyncTask with up to 15 attempts and a growing wait between them.
 * When a connection opens, it hands the connection to the handler's onSuccess and stops. If every
 * attempt fails, or the URL is malformed, it calls onFailure once with the last error.
 */
package info.evravo.android.chocochip.model.net;

import android.content.Context;
import android.os.AsyncTask;

import info.evravo.android.chocochip.model.ChocoChipModelBase;
import info.evravo.android.chocochip.util.ReflectionUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * HTTP非同期リクエストクラス
 */
public class AsyncHttpRequester extends ChocoChipModelBase{
    /** リトライ回数 */
    private static final int RETRY = 15;
    /** タイムアウト(ミリ秒) */
    private static final int TIMEOUT = 5 * 60 * 1000;

    /**
     * GETリクエスト
     * @param url
     * @param responseHandler
     */
    public static void get(String url, IHttpResponseHandler responseHandler) {
        AsyncHttpRequestTask task = new AsyncHttpRequestTask(url, responseHandler,getContext());
        try{
            task.execute();
        }catch(Throwable e){
            // Failures while starting the task are reported with a null connection. A Throwable
            // that is not an Exception, such as an Error, is reported as null.
            responseHandler.onFailure(null, e instanceof Exception? (Exception)e : null);
        }
    }

    /**
     * GETリクエスト(コンテキスト指定)
     * @param url
     * @param responseHandler
     */
    public static void get(String url, IHttpResponseHandler responseHandler, Context context) {
        AsyncHttpRequestTask task = new AsyncHttpRequestTask(url, responseHandler,context);
        try{
            task.execute();
        }catch(Throwable e){
            responseHandler.onFailure(null, e instanceof Exception? (Exception)e : null);
        }
    }

    /**
     * 非同期処理タスククラス
     */
    private static class AsyncHttpRequestTask extends AsyncTask<String,String,String>{
        /** URL */
        private String url = null;
        /** レスポンスハンドラ */
        private IHttpResponseHandler handler = null;
        /** コンテキスト */
        private Context context = null;

        public AsyncHttpRequestTask(String url, IHttpResponseHandler handler, Context context){
            this.url = url;
            this.handler = handler;
            this.context = context;
        }

        /**
         * 処理
         * @param strings
         * @return
         */
        @Override
        protected String doInBackground(String... strings) {
            /** 処理フラグ */
            boolean flg = false;
            /** HTTPコネクション */
            HttpURLConnection con = null;
            /** IOエラー */
            IOException error = null;
            // リトライループ
            for(int cnt=RETRY;cnt>0;cnt--) {
                try {
                    // 接続取得
                    con = ReflectionUtil.cast(
                        new URL(this.url).openConnection(),
                        HttpURLConnection.class,
                        context
                    );
                    // HTTP設定
                    con.setReadTimeout(TIMEOUT);
                    // The same limit of 300000 ms, five minutes, applies to connecting and to each
                    // read.
                    con.setConnectTimeout(TIMEOUT);
                    con.setRequestMethod("GET");
                    // 接続
                    con.connect();
                    // ハンドラ処理実行
                    this.handler.onSuccess(con);
                    // The attempt is marked successful only after the handler's onSuccess returns,
                    // and that handler runs on this background thread.
                    flg = true;
                    break;
                } catch (MalformedURLException e) {
                    // URL不正時はリトライしない
                    error = e;
                    // MalformedURLException is an IOException, so catching it first stops retrying
                    // at once.
                    break;
                } catch (IOException e) {
                    error = e;
                }
                // リトライ前の待機
                try {
                    // The wait is 100·n² ms, where n is the number of earlier failed attempts.
                    // That gives 0 after the first failure, 100 ms after the second and 400 ms
                    // after the third, up to 19600 ms after the fifteenth, which still waits
                    // before onFailure.
                    Thread.sleep(100 * (RETRY - cnt) * (RETRY - cnt));
                } catch (InterruptedException e) {
                    // 何もしない
                }
            }
            if(!flg) {
                // con comes from the latest attempt that opened a connection, or is null if none
                // got that far.
                this.handler.onFailure(con, error);
            }
            return null;
        }
    }
}
