/*
 * Issues GET requests through AsyncHttpRequester and turns the body of an opened connection into a
 * typed object by Java deserialization. HttpApiResponseHandler reads one object and limits which
 * classes may be restored. It then checks the object's status as an ApiResponseObjectBase and
 * casts it to the caller's class. Read errors, rejected classes and a non-success status all go to
 * the caller's onFailure, as do failures reported by AsyncHttpRequester. The overload without a
 * context uses the base class's shared context for both the handler and the request.
 */
package info.evravo.android.chocochip.model.net;

import android.content.Context;

import info.evravo.android.chocochip.model.ChocoChipModelBase;
import info.evravo.android.chocochip.util.LogUtil;
import info.evravo.android.chocochip.util.ReflectionUtil;
import info.evravo.base.model.entity.ApiResponseObjectBase;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.util.TimeZone;

/**
 * API用HTTP非同期リクエストクラス
 */
public class AsyncHttpApiRequester extends ChocoChipModelBase{
    /**
     * GETリクエスト
     * @param url
     * @param responseHandler
     * @param responseClazz
     */
    public static <T> void get(String url, IHttpApiResponseHandler<T> responseHandler,Class<T> responseClazz) {
        AsyncHttpRequester.get(
            url,
            new HttpApiResponseHandler(responseHandler, responseClazz, getContext())
        );
    }

    /**
     * GETリクエスト(コンテキスト指定)
     * @param url
     * @param responseHandler
     * @param responseClazz
     * @param context
     */
    public static <T> void get(String url, IHttpApiResponseHandler<T> responseHandler,Class<T> responseClazz,Context context) {
        AsyncHttpRequester.get(
                url,
                new HttpApiResponseHandler(responseHandler, responseClazz, context),
                context
        );
    }

    /**
     * HTTPレスポンスハンドラクラス
     */
    private static class HttpApiResponseHandler<T> implements IHttpResponseHandler{
        /** HTTPレスポンスハンドラ */
        private IHttpApiResponseHandler<T> handler = null;
        /** レスポンスオブジェクトクラス */
        private Class<T> responseClazz = null;
        /** コンテキスト */
        private Context context = null;

        public HttpApiResponseHandler(IHttpApiResponseHandler<T> handler, Class<T> responseClazz, Context context){
            this.handler = handler;
            this.responseClazz = responseClazz;
            this.context = context;
        }

        /**
         * 成功時処理
         * @param con
         */
        @Override
        public void onSuccess(HttpURLConnection con) {
            try {
                ObjectInputStream inputStream = new ObjectInputStream(con.getInputStream()) {
                    /** 応答のエンティティ(info.evravo)とjava.lang・java.util・タイムゾーンのクラスのみ復元する */
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // The class is loaded before the check, so an unknown name fails here with
                        // ClassNotFoundException.
                        Class<?> clazz = super.resolveClass(desc);
                        Class<?> element = clazz;
                        // Arrays are judged by their innermost element type, so a String[][]
                        // passes because String does.
                        while (element.isArray()) {
                            element = element.getComponentType();
                        }
                        String name = element.getName();
                        // Takes the text before the last dot, so java.util.ArrayList gives
                        // java.util, and a name with no dot gives an empty string. The comparison
                        // is exact, so classes in java.util.concurrent do not pass this test.
                        String packageName = name.substring(0, Math.max(name.lastIndexOf('.'), 0));
                        if (element.isPrimitive() || name.startsWith("info.evravo.")
                                || packageName.equals("java.lang") || packageName.equals("java.util")
                                || TimeZone.class.isAssignableFrom(element)) {
                            return clazz;
                        }
                        // InvalidClassException is an IOException, so a rejected class ends in the
                        // IOException branch below and reaches onFailure.
                        throw new InvalidClassException(name, "not allowed in an API response");
                    }
                };
                Object responseObj = inputStream.readObject();
                ApiResponseObjectBase respBaseObj = ReflectionUtil.cast(
                    responseObj,
                    ApiResponseObjectBase.class,
                    context
                );
                // Any status other than the exact string success is passed on as a failure with a
                // null Throwable.
                if(!respBaseObj.getStatus().equals("success")){
                    this.handler.onFailure(con,null);
                    return;
                }
                // After the status check, the same object is cast a second time, now to the
                // caller's type.
                T responseObject = ReflectionUtil.cast(responseObj, responseClazz, context);
                this.handler.onSuccess(responseObject);
            } catch (StreamCorruptedException e) {
                LogUtil.e(e);
                this.handler.onFailure(con,e);
            } catch (IOException e) {
                LogUtil.e(e);
                this.handler.onFailure(con,e);
            } catch (ClassNotFoundException e) {
                LogUtil.e(e);
                this.handler.onFailure(con,e);
            }
        }

        /**
         * 失敗時処理
         * @param con
         * @param e
         */
        @Override
        public void onFailure(HttpURLConnection con, Throwable e) {
            this.handler.onFailure(con,e);
        }
    }
}
