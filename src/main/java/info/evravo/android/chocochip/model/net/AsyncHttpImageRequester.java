/*
 * Fetches an image with a GET request through AsyncHttpRequester and decodes the response body
 * into a Bitmap. ImageDecoder first notifies a strict handler that the connection opened. It then
 * copies the whole body into memory in 1024-byte chunks and decodes it as ARGB_8888. Undecodable
 * data and read errors go to the handler's onFailure. Running out of memory twice ends in a
 * critical error report, and neither handler callback is called.
 */
package info.evravo.android.chocochip.model.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import info.evravo.android.chocochip.model.ChocoChipModelBase;
import info.evravo.android.chocochip.rsc.StringsEnum;
import info.evravo.android.chocochip.rsc.StringsHolder;
import info.evravo.android.chocochip.util.ErrorHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 画像取得用HTTP非同期リクエストクラス
 */
public class AsyncHttpImageRequester extends ChocoChipModelBase {
    /** バッファサイズ */
    private static final int BUF_SIZE = 1024;

    /**
     * GETリクエスト
     * @param url
     * @param handler
     */
    public static void get(String url, IHttpImageResponseHandler handler) {
        AsyncHttpRequester.get(
            url,
            new ImageDecoder(handler, getContext())
        );
    }

    /**
     * GETリクエスト(コンテキスト指定)
     * @param url
     * @param handler
     */
    public static void get(String url, IHttpImageResponseHandler handler, Context context) {
        AsyncHttpRequester.get(
                url,
                new ImageDecoder(handler, context),
                context
        );
    }

    /**
     * 画像復号ハンドラクラス
     */
    private static class ImageDecoder implements IHttpResponseHandler{
        /** Imageレスポンスハンドラ */
        private IHttpImageResponseHandler handler = null;
        /** コンテキスト */
        private Context context = null;

        public ImageDecoder(IHttpImageResponseHandler handler, Context context){
            this.handler = handler;
            this.context = context;
        }

        /**
         * 成功時処理
         * @param con
         */
        @Override
        public void onSuccess(HttpURLConnection con) {
            // Only handlers that implement the strict interface get onHttpOk, and they get it
            // before any of the body is read.
            if(this.handler instanceof IHttpImageResponseStrictHandler){
                ((IHttpImageResponseStrictHandler)this.handler).onHttpOk(con);
            }
            /** 入力ストリーム */
            BufferedInputStream stream = null;
            /** 出力ストリーム */
            ByteArrayOutputStream out = null;
            /** バッファ */
            byte[] byteBuf = new byte[BUF_SIZE];

            try {
                // 入力ストリームを作成
                stream = new BufferedInputStream(con.getInputStream());
                // 出力ストリームを作成
                out = new ByteArrayOutputStream();
                // read returns -1 at the end of the stream. It cannot return 0 here because the
                // buffer is never empty, so the loop ends only at the end of the body.
                int readSize = 0;
                // 読み込みループ
                while (true) {
                    // ストリームから読み込み
                    readSize = stream.read(byteBuf);
                    // 0の場合
                    if (readSize <= 0) {
                        break;
                    }
                    // バッファへ書き込み
                    out.write(byteBuf, 0, readSize);
                }
                /** 画像パラメータ */
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inDither = false;
                // ARGB_8888 stores four bytes per pixel, so a 1000 by 1000 image takes about
                // 4,000,000 bytes once decoded.
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap image = null;
                try{
                    image = BitmapFactory.decodeByteArray(
                        out.toByteArray(), // バイトデータ
                        0, // オフセット
                        out.size(), // サイズ
                        opts);
                } catch(OutOfMemoryError e){
                    // After the first OutOfMemoryError, a garbage collection is requested and the
                    // decode is tried once more with the same bytes and options.
                    System.gc();
                    try{
                        image = BitmapFactory.decodeByteArray(
                            out.toByteArray(), // バイトデータ
                            0, // オフセット
                            out.size(), // サイズ
                            opts);
                    } catch(OutOfMemoryError err){
                        ErrorHandler.handleCriticalError(
                            this.context,
                            StringsHolder.getInstance().getStrings().getString(
                                StringsEnum.OUT_OF_MEMORY
                            )
                        );
                        // Returns without calling onSuccess or onFailure; the finally block still
                        // closes the input stream.
                        return;
                    }
                }
                stream.close();
                out.close();
                // 画像取得失敗時
                if(image == null){
                    // decodeByteArray returns null when the bytes are not a decodable image, and
                    // that case is reported with a null Throwable.
                    this.handler.onFailure(con, null);
                    return;
                }
                this.handler.onSuccess(image);
            } catch (IOException e) {
                this.handler.onFailure(con, e);
            } finally {
                // Runs on every exit, including the out-of-memory return and an IOException. This
                // closes the input stream even when the explicit close above was skipped.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        // 無視
                    }
                }
            }
        }

        /**
         * 失敗時処理
         * @param con
         * @param e
         */
        @Override
        public void onFailure(HttpURLConnection con, Throwable e) {
            // Reached when AsyncHttpRequester gives up, so the handler's onFailure covers both
            // request failures and decode failures.
            this.handler.onFailure(con,e);
        }
    }
}
