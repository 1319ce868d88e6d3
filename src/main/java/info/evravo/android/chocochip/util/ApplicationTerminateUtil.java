/*
 * Ends the app by finishing the activity held in the global ChocoChip context, either directly or
 * after a confirm dialog. The dialog's positive button and a Back key press both call terminate.
 * The negative button runs the caller's listener, and when that listener is null the button only
 * closes the dialog.
 */
package info.evravo.android.chocochip.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import info.evravo.android.chocochip.ctx.ChocoChipContext;
import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.rsc.StringsBase;
import info.evravo.android.chocochip.rsc.StringsEnum;
import info.evravo.android.chocochip.rsc.StringsHolder;

public class ApplicationTerminateUtil {

    public static void terminate() {

        ChocoChipContext chocoChipContext =
                GlobalContextHolder.getInstance().getChocochipContext();

        // With no context held, nothing is finished and the call returns quietly.
        if (chocoChipContext == null) {
            return;
        }

        // Finishing the held activity is the only termination step taken here.
        chocoChipContext.getActivity().finish();
    }

    public static void showTerminateConfirmDialog() {

        // The overloads without a context take it from GlobalContextHolder, which must already
        // hold one.
        Context context = GlobalContextHolder.getInstance().getChocochipContext().getContext();
        // A null listener makes the cancel button only close the dialog.
        DialogInterface.OnClickListener click = null;

        showTerminateConfirmDialog(context, click);
    }

    public static void showTerminateConfirmDialog(DialogInterface.OnClickListener click) {

        Context context = GlobalContextHolder.getInstance().getChocochipContext().getContext();

        showTerminateConfirmDialog(context, click);
    }

    public static void showTerminateConfirmDialog(
            Context context, DialogInterface.OnClickListener click) {

        StringsBase strings = StringsHolder.getInstance().getStrings();

        new AlertDialog.Builder(context)
                .setTitle(strings.getString(StringsEnum.EXIT_APPRICATION))
                .setMessage(strings.getString(StringsEnum.EXIT_APPRICATION_MESSAGE))
                .setPositiveButton(strings.getString(StringsEnum.EXIT_BUTTON_OK),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                ApplicationTerminateUtil.terminate();
                            }
                        })
                .setNegativeButton(strings.getString(StringsEnum.EXIT_BUTTON_CANCEL), click)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the key-down half of a Back press is acted on, so the matching
                        // key-up does not call terminate a second time; Back therefore exits
                        // rather than cancelling.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ApplicationTerminateUtil.terminate();
                            // Returning true consumes the key, so the dialog's own Back handling
                            // does not also run.
                            return true;
                        }
                        return false;
                    }
                }).show();
    }
}
