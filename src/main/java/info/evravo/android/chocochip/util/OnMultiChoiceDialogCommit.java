/*
 * Callback for a confirmed multi-choice dialog, with each item's checked state.
 */
package info.evravo.android.chocochip.util;

import android.content.DialogInterface;

public interface OnMultiChoiceDialogCommit {
    void onCommit(DialogInterface dialog, boolean[] which);
}
