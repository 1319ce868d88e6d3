/*
 * Runs a function that may throw on an AsyncTask background thread and passes the outcome to one
 * of two callbacks on the main thread. Each execute call builds a new Task that holds its own
 * input, so one Async can be run many times. The Task stores either the result or the caught
 * Throwable. onPostExecute calls success when nothing was caught and failure otherwise.
 */
package info.evravo.android.chocochip.model.logic;

import android.os.AsyncTask;

/**
 * 非同期処理用モデルクラス
 * @param <I> 入力データ型
 * @param <R> 終了時返却データ型
 * @param <E> 例外の型
 */
public class Async<I,R,E extends Throwable>{
    /** 消費インターフェイス */
    public interface Consumer<T> {
        void accept(T t);
    }

    /** 実行関数 */
    public interface ThrowableFunction <I,R,E extends Throwable> {
        R accept(I t) throws E;
    }

    /** 実行タスク */
    private ThrowableFunction<I,R,E> task = null;
    /** 成功時処理 */
    private Consumer<R> success = null;
    /** 失敗時処理 */
    private Consumer<E> failure = null;

    /**
     * コンストラクタ
     * @param task
     * @param thenHandler
     * @param catchHandler
     */
    public Async(ThrowableFunction<I,R,E> task, Consumer<R> thenHandler, Consumer<E> catchHandler){
        this.task = task;
        this.success = thenHandler;
        this.failure = catchHandler;
    }

    /**
     * 実行
     * @param input
     */
    public void execute(I input){
        new Task(this, input).execute();
    }

    private class Task extends AsyncTask<Object,Object,Object>{
        /** 入力データ */
        private I input = null;
        /** 該当処理を持つAsync */
        private Async<I,R,E> async = null;
        /** 実行結果 */
        private R result = null;
        /** 発生した例外 */
        private Throwable error = null;

        /** コンストラクタ */
        public Task(Async<I,R,E> async, I input){
            this.async = async;
            this.input = input;
        }

        /** 処理 */
        @Override
        protected R doInBackground(Object... objects) {
            try{
                // Every Throwable is caught, Errors included. A null result with no exception
                // still counts as success.
                this.result = this.async.task.accept(this.input);
            }catch(Throwable e){
                this.error = e;
            }
            return null;
        }

        /** 終了時処理 */
        @Override
        protected void onPostExecute(Object o) {
            if(this.error == null){
                this.async.success.accept(this.result);
            }else{
                // The cast to E is unchecked, so failure receives whatever was thrown, including
                // types outside E.
                this.async.failure.accept((E)this.error);
            }
        }
    }
}
