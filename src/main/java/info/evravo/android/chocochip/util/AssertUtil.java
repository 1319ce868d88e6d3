package info.evravo.android.chocochip.util;

import android.content.Context;
import android.util.Log;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.rsc.StringsEnum;

import java.util.List;

/**
 * On failure these checks log the message and show the critical error dialog, then return
 * normally. Code after a failed check still runs, so callers must not rely on them to stop
 * execution.
 */
public class AssertUtil {

    /**
     * 処理が到達してはいけない場所に来たことを表明する
     * 到達した場合にはエラーとする
     */
    public static void fail() {

        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // The first frame outside this class is named when one is found. Otherwise the bare
        // message is used.
        String message = "Internal error!" + callerLocation(stack);

        fail(message);
    }

    /**
     * 処理が到達してはいけない場所に来たことを表明する
     * 到達した場合にはエラーとする
     *
     * @param message ログ出力メッセージ・エラー画面で表示されるメッセージ
     */
    public static void fail(String message) {

        assertWithLog(false, message);
    }

    /**
     * 引数がtrueであることを表明する。
     * falseの場合にはエラーとする
     *
     * @param assertion 表明
     */
    public static void checkTrue(boolean assertion) {

        checkTrue(assertion, "Internarl error!");
    }

    /**
     * 引数がtrueであることを表明する。
     * falseの場合にはエラーとする
     *
     * @param message ログ出力メッセージ・エラー画面で表示されるメッセージ
     * @param assertion 表明
     */
    public static void checkTrue(boolean assertion, String message) {

        assertWithLog(assertion, message);
    }

    /**
     * 引数を非Nullであることを表明する。
     * Nullの場合にはエラーとする
     *
     * @param obj 対象
     */
    public static void checkNotNull(Object obj) {

        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        String message = "Internal error! (" + (obj != null ? obj.getClass().getName() : "Object") + " is null"
                + callerLocation(stack) + ")";

        checkNotNull(obj, message);
    }

    /**
     * 引数を非Nullであることを表明する。
     * Nullの場合にはエラーとする
     *
     * @param obj 対象
     * @param message ログ出力メッセージ
     */
    public static void checkNotNull(Object obj, String message) {

        assertWithLog(obj != null, message);
    }

    private static String callerLocation(StackTraceElement[] stack) {

        boolean inAssertUtil = false;
        for (StackTraceElement element : stack) {
            if (AssertUtil.class.getName().equals(element.getClassName())) {
                inAssertUtil = true;
            } else if (inAssertUtil) {
                return " in " + element.getClassName() + "." + element.getMethodName();
            }
        }
        return "";
    }

    /**
     * objが任意のクラスにキャスト可能かチェックする
     * キャスト不可能な場合にはエラーとする
     *
     * <お約束事>
     * objがnullの場合には何もしない
     *
     * @param obj 対象
     * @param superClass 任意のクラス
     */
    public static void checkAssignable(Object obj, Class<?> superClass) {

        // Null always passes, so combine this with checkNotNull when null must be rejected.
        if (obj == null) {
            // nullは無視する
            return;
        }

        String message = "Internal error! Cannot cast object "
                + obj.getClass().getName() + " to " + superClass.getName();

        checkAssignable(obj, superClass, message);
    }

    /**
     * objが任意のクラスにキャスト可能かチェックする
     * キャスト不可能な場合にはエラーとする
     *
     * <お約束事>
     * objがnullの場合には何もしない
     *
     * @param obj 対象
     * @param superClass 任意のクラス
     * @param message ログ出力メッセージ
     */
    public static void checkAssignable(Object obj, Class<?> superClass, String message) {

        if (obj == null) {
            // nullは無視する
            return;
        }

        // isAssignableFrom also accepts subclasses and implementations of superClass.
        assertWithLog(superClass.isAssignableFrom(obj.getClass()), message);
    }

    /**
     * Listのチェック（現在は何もしない）
     *
     * @param list 対象
     */
    public static void checkListEmpty(List<?> list) {

        checkListEmpty(list, "Internal error! List is emplty.");
    }

    /**
     * Listのチェック（現在は何もしない）
     *
     * @param list 対象
     * @param message ログ出力メッセージ・エラー画面で表示されるメッセージ
     */
    public static void checkListEmpty(List<?> list, String message) {
    }

    /**
     * 第一引数がfalseだった場合にログを出力し
     * クリティカルエラーとして処理する
     *
     * @param assertion 表明
     * @param message エラーメッセージ
     */
    public static void assertWithLog(boolean assertion, String message) {

        // The error dialog always uses the global context, never a caller's context, and always
        // shows the fixed CRITICAL_ERROR text rather than the message. The message only reaches
        // the log.
        if (!assertion) {

            Log.e("chocochip", message);

            Context context = GlobalContextHolder.getInstance()
                    .getChocochipContext().getContext();

            ErrorHandler.handleCriticalError(context, StringsEnum.CRITICAL_ERROR);
        }
    }
}
