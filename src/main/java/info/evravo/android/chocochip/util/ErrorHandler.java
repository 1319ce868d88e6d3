/*
 * Shows error dialogs of two kinds: a critical one whose button ends the app through
 * ApplicationTerminateUtil, and a recoverable one closed with OK. Each public overload takes its
 * message as a StringsEnum, a string resource id or plain text, with or without a context; without
 * one it uses the context in GlobalContextHolder. When GlobalContextHolder.hasFinished() is true,
 * the dialog is built and shown at once. Otherwise it is posted to the global message handler, and
 * any throwable while showing it is logged instead of thrown. Titles and button labels come from
 * the StringsHolder strings.
 */
package info.evravo.android.chocochip.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.rsc.StringsBase;
import info.evravo.android.chocochip.rsc.StringsEnum;
import info.evravo.android.chocochip.rsc.StringsHolder;

public class ErrorHandler {

    /**
     * クリティカルなエラーが起きたと言うことを通知する。
     *
     * @param context アプリ終了をするActivity/Context
     */
    public static void handleCriticalError(Context context, StringsEnum msgEnum) {

        showTerminateDialog(context, msgEnum);
    }

    /**
     * The id is handed to AlertDialog.Builder.setMessage, so the dialog's context resolves it
     * rather than StringsHolder.
     */
    public static void handleCriticalError(Context context, int stringId) {

        showTerminateDialog(context, stringId);
    }

    public static void handleCriticalError(Context context, String text) {

        showTerminateDialog(context, text);
    }

    /**
     * The overloads without a context need GlobalContextHolder to already hold a ChocoChip
     * context; with no message given, CRITICAL_ERROR_MESSAGE is used.
     */
    public static void handleCriticalError() {

        Context context = GlobalContextHolder.getInstance().getChocochipContext().getContext();

        showTerminateDialog(context, StringsEnum.CRITICAL_ERROR_MESSAGE);
    }

    public static void handleCriticalError(int stringId) {

        Context context = GlobalContextHolder.getInstance().getChocochipContext().getContext();

        showTerminateDialog(context, stringId);
    }

    public static void handleCriticalError(String text) {

        Context context = GlobalContextHolder.getInstance().getChocochipContext().getContext();

        showTerminateDialog(context, text);
    }

    /**
     * クリティカルなエラーが起きたと言うことを通知する。
     *
     * @param context アプリ終了すべきActivity/Context
     */
    public static void handleCriticalError(Context context) {

        showTerminateDialog(context, StringsEnum.CRITICAL_ERROR_MESSAGE);
    }

    /**
     * 再操作で回復可能と考えられるエラーが起きたと言うことを通知する。
     *
     * @param context ダイアログを表示するActivity/Context
     */
    public static void handleError(Context context, StringsEnum msgEnum) {

        showErrorDialog(context, msgEnum);
    }

    public static void handleError(Context context, int stringId) {

        showErrorDialog(context, stringId);
    }

    public static void handleError(Context context, String text) {

        showErrorDialog(context, text);
    }

    /**
     * With no message given, the recoverable dialog shows NON_CRITICAL_ERROR_MESSAGE.
     */
    public static void handleError() {

        Context context = GlobalContextHolder.getInstance().getChocochipContext().getContext();

        showErrorDialog(context, StringsEnum.NON_CRITICAL_ERROR_MESSAGE);
    }

    public static void handleError(int stringId) {

        Context context = GlobalContextHolder.getInstance().getChocochipContext().getContext();

        showErrorDialog(context, stringId);
    }

    public static void handleError(String text) {

        Context context = GlobalContextHolder.getInstance().getChocochipContext().getContext();

        showErrorDialog(context, text);
    }

    /**
     * 再操作で回復可能と考えられる「かも」しれないエラーが起きたと言うことを通知する。
     *
     * @param context ダイアログを表示するActivity/Context
     */
    public static void handleError(Context context) {

        showErrorDialog(context, StringsEnum.NON_CRITICAL_ERROR_MESSAGE);
    }

    /**
     * @param context 終了するアクティビティ
     */
    public static void terminate(Context context) {

        // The context argument is not passed on; ApplicationTerminateUtil finishes the activity
        // held globally.
        ApplicationTerminateUtil.terminate();
    }

    private static void showTerminateDialog(final Context context, final StringsEnum msgEnum) {

        // The strings are fetched before posting, so the Runnable captures the StringsBase current
        // at the time of the call.
        final StringsBase strings = StringsHolder.getInstance().getStrings();

        // When hasFinished() is true, the dialog is shown synchronously on the calling thread.
        // Otherwise it waits until the global handler's looper runs the posted Runnable.
        if (GlobalContextHolder.hasFinished()) {

            createTerminateDialogBase(context).setMessage(strings.getString(msgEnum)).show();

        } else {

            GlobalContextHolder.getInstance().getChocochipContext()
                    .getGlobalMessageHandler().post(new Runnable() {

                @Override
                public void run() {

                    // Any throwable from building or showing the dialog is logged through LogUtil
                    // and not rethrown, so it never leaves the Runnable.
                    try {
                        createTerminateDialogBase(context).setMessage(strings.getString(msgEnum)).show();
                    } catch (Throwable e) {
                        LogUtil.e(e);
                    }
                }
            });
        }
    }

    private static void showTerminateDialog(final Context context, final int stringId) {

        if (GlobalContextHolder.hasFinished()) {

            // setMessage with an int resolves the resource through the builder's context.
            createTerminateDialogBase(context).setMessage(stringId).show();

        } else {

            GlobalContextHolder.getInstance().getChocochipContext()
                    .getGlobalMessageHandler().post(new Runnable() {

                @Override
                public void run() {

                    try {
                        createTerminateDialogBase(context).setMessage(stringId).show();
                    } catch (Throwable e) {
                        LogUtil.e(e);
                    }
                }
            });
        }
    }

    private static void showTerminateDialog(
            final Context context, final String message) {

        if (GlobalContextHolder.hasFinished()) {

            createTerminateDialogBase(context).setMessage(message).show();

        } else {

            GlobalContextHolder.getInstance().getChocochipContext()
                    .getGlobalMessageHandler().post(new Runnable() {

                @Override
                public void run() {

                    try {
                        createTerminateDialogBase(context).setMessage(message).show();
                    } catch (Throwable e) {
                        LogUtil.e(e);
                    }
                }
            });
        }
    }

    /**
     * No negative button is set, so the critical dialog offers only FORCE_TERMINATE. Cancelable is
     * left at its default.
     */
    private static AlertDialog.Builder createTerminateDialogBase(Context context) {

        StringsBase strings = StringsHolder.getInstance().getStrings();

        return new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(strings.getString(StringsEnum.CRITICAL_ERROR))
                .setPositiveButton(strings.getString(StringsEnum.FORCE_TERMINATE),
                        new TerminateButtonListener(context));
    }

    /**
     * Follows the same hasFinished split and logging as showTerminateDialog, but builds the dialog
     * with createErrorDialogBase.
     */
    private static void showErrorDialog(final Context context, final StringsEnum msgEnum) {

        final StringsBase strings = StringsHolder.getInstance().getStrings();

        if (GlobalContextHolder.hasFinished()) {

            createErrorDialogBase(context).setMessage(strings.getString(msgEnum)).show();

        } else {

            GlobalContextHolder.getInstance().getChocochipContext()
                    .getGlobalMessageHandler().post(new Runnable() {

                @Override
                public void run() {

                    try {
                        createErrorDialogBase(context).setMessage(strings.getString(msgEnum)).show();
                    } catch (Throwable e) {
                        LogUtil.e(e);
                    }
                }
            });
        }
    }

    private static void showErrorDialog(final Context context, final int stringId) {

        if (GlobalContextHolder.hasFinished()) {

            createErrorDialogBase(context).setMessage(stringId).show();

        } else {

            GlobalContextHolder.getInstance().getChocochipContext()
                    .getGlobalMessageHandler().post(new Runnable() {

                @Override
                public void run() {

                    try {
                        createErrorDialogBase(context).setMessage(stringId).show();
                    } catch (Throwable e) {
                        LogUtil.e(e);
                    }
                }
            });
        }
    }

    private static void showErrorDialog(
            final Context context, final String message) {

        if (GlobalContextHolder.hasFinished()) {

            createErrorDialogBase(context).setMessage(message).show();

        } else {

            GlobalContextHolder.getInstance().getChocochipContext()
                    .getGlobalMessageHandler().post(new Runnable() {

                @Override
                public void run() {

                    try {
                        createErrorDialogBase(context).setMessage(message).show();
                    } catch (Throwable e) {
                        LogUtil.e(e);
                    }
                }
            });
        }
    }

    private static AlertDialog.Builder createErrorDialogBase(Context context) {

        StringsBase strings = StringsHolder.getInstance().getStrings();

        // The null OK listener means the button only closes the dialog, and the app goes on
        // running.
        return new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(strings.getString(StringsEnum.NON_CRITICAL_ERROR))
                .setPositiveButton(android.R.string.ok, null);
    }

    /**
     * Keeps the context given when the dialog was built and passes it to terminate on click.
     */
    private static class TerminateButtonListener implements DialogInterface.OnClickListener {

        private Context context;

        public TerminateButtonListener(Context context) {

            this.context = context;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            terminate(context);
        }
    }
}
