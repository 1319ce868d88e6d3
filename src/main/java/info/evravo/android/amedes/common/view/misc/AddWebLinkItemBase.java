/*
 * Supplies an "add URL" row for an icon-and-label choice list dialog. Clicking it closes that
 * dialog and opens AddWebLinkDialog. The entered link goes to subclasses through onAdded, and
 * cancelling that dialog calls onCancelled. The row has no selection state and ignores long
 * clicks.
 */
package info.evravo.android.amedes.common.view.misc;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.daemon.common.model.pref.WebLinkPreferenceModel;
import info.evravo.android.amedes.daemon.common.view.pref.AddWebLinkDialog;
import info.evravo.android.chocochip.view.list.IconLabelChoiceListDialog;

public abstract class AddWebLinkItemBase implements IconLabelChoiceListDialog.IconLabelChoiceListDialogItem
{

    public AddWebLinkItemBase() {
    }

    @Override public void setIconImage(ImageView image) {
        // Resets any earlier tint on this ImageView before showing the stock add icon.
        image.setColorFilter(null);
        image.setImageResource(android.R.drawable.ic_input_add);
    }

    @Override
    public void setText(TextView textView)
    {
        textView.setTextColor(Color.BLACK);
        textView.setText(R.string.widget_setting_on_click_action_add_url);
    }

    @Override
    public void onItemClick(final AlertDialog dialog, AdapterView<?> parent,
                            View view, int position, long id)
    {
        // Dismiss first, and the dismissed dialog's context still serves to show the link dialog.
        dialog.dismiss();
        AddWebLinkDialog.show(new AddWebLinkDialog.OnWebLinkInput() {
            @Override
            public void onWebLinkInput(WebLinkPreferenceModel.WebLink link) {
                // Passes the entered link straight to the subclass, with no checks on its label or
                // URL here.
                AddWebLinkItemBase.this.onAdded(link);
            }
            @Override
            public void onCanceled() {
                // Forwards cancellation of the link dialog to the subclass, and the choice dialog
                // dismissed above is not reopened here.
                AddWebLinkItemBase.this.onCancelled();
            }
        }, dialog.getContext());
    }

    @Override
    public boolean onItemLongClick(AlertDialog dialog, AdapterView<?> parent,
                                   View view, int position, long id) {
        return false; //NOP
    }

    @Override
    public Boolean isSelected()
    {
        // Null signals that this row has no selection state.
        return null;
    }

    @Override
    public void setSelected(boolean selected)
    {
        // NOP
    }

    public abstract void onAdded(WebLinkPreferenceModel.WebLink link);

    public abstract void onCancelled();
}
