/*
 * Builds and shows a dialog that asks for a web link's label and URL, then reports the result
 * through the OnWebLinkInput callback. The OK button is wired only once the dialog is showing, so
 * it can reject an empty URL and keep the dialog open. Cancelling by button or by backing out both
 * end in onCanceled.
 */
package info.evravo.android.amedes.daemon.common.view.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.daemon.common.model.pref.WebLinkPreferenceModel;

public class AddWebLinkDialog {

    /**
     * Receives the outcome of one dialog: either a finished link or a cancellation.
     */
    public interface OnWebLinkInput {
        void onWebLinkInput(WebLinkPreferenceModel.WebLink webLink);
        void onCanceled();
    }

    /**
     * The context must be able to supply a layout inflater. The inflated view is kept final so the
     * OK handler can read both text fields from it later.
     */
    public static void show(final OnWebLinkInput callback, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.widget_setting_on_click_action_add_url);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.web_link_input_dialog, null);

        builder.setView(view);
        // A null listener here is replaced by the handler installed in onShow, which decides for
        // itself when to dismiss.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCanceled();
            }
        });
        // Covers dismissal without pressing a button, such as back or an outside tap, so the
        // caller hears about that too.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCanceled();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Set the listener after showing so that an invalid input does not close the dialog
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View button) {
                        EditText urlText = view.findViewById(R.id.urlEditText);
                        // A URL of "" shows an inline error and the dialog stays open. The label
                        // is not checked, so an empty label is passed on as "".
                        if (urlText.getText() == null || urlText.getText().toString().equals("")) {
                            urlText.setError(context.getResources().getString(R.string.widget_setting_url_not_specified));
                        } else {
                            urlText.setError(null);

                            EditText labelText = view.findViewById(R.id.labelEditText);
                            // The link is created with its last flag set to false. The callback
                            // runs before dismiss, and onCanceled is not called on this path.
                            callback.onWebLinkInput(new WebLinkPreferenceModel.WebLink(labelText.getText().toString(), urlText.getText().toString(), false));

                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }
}
