/*
 * Represents one saved web link as a row in an icon-and-label choice list dialog, labelled by the
 * link's label or by its URL when the label is null or empty. A tap marks the row selected and
 * keeps the dialog open. A long press asks for delete confirmation. Confirming closes the list
 * dialog and calls onDeleted, and cancelling calls onDeleteCancelled. The selection flag starts
 * from the link's own flag.
 */
package info.evravo.android.amedes.common.view.misc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.daemon.common.model.pref.WebLinkPreferenceModel.WebLink;
import info.evravo.android.chocochip.view.DialogUtil;
import info.evravo.android.chocochip.view.list.IconLabelChoiceListDialog;

public abstract class WebLinkListItemBase
        implements IconLabelChoiceListDialog.IconLabelChoiceListDialogItem
{
    protected WebLink link;
    /**
     * Seeded from link.selected in the constructor, and changed by taps and by setSelected.
     */
    protected boolean selected = false;

    public WebLinkListItemBase(final WebLink link)
    {
        this.link = link;
        this.selected = link.selected;
    }

    @Override
    public void setIconImage(ImageView image)
    {
        // Clears any earlier tint so that the link icon shows in its own colours.
        image.setColorFilter(null);
        image.setImageResource(R.drawable.link);
    }

    @Override
    public void setText(TextView textView)
    {
        // A link whose label is null or "" shows its url, and any other label is shown in its
        // place.
        textView.setText((this.link.label != null && ! this.link.label.equals("")) ?
                         this.link.label : this.link.url);
        textView.setTextColor(Color.BLACK);
    }

    @Override
    public void onItemClick(final AlertDialog dialog, AdapterView<?> parent,
                            View view, int position, long id)
    {
        this.selected = true;
        // Do not close the dialog.
    }

    @Override
    public boolean onItemLongClick(final AlertDialog dialog, AdapterView<?> parent,
                                   View view, int position, long id)
    {
        Resources res = dialog.getContext().getResources();
        // The message names the link by the same label-or-URL rule as setText.
        DialogUtil.showConfirmDialog(
                res.getString(R.string.widget_setting_on_click_action_delete_url),
                res.getString(R.string.widget_setting_on_click_action_delete_message,
                              (this.link.label != null && ! this.link.label.equals("")) ?
                              this.link.label : this.link.url),
                new DialogUtil.ConfirmDialogListener() {
                    @Override
                    public void onOk(DialogInterface di) {
                        // Confirming closes the list dialog itself before the subclass is told to
                        // delete the link.
                        dialog.dismiss();
                        WebLinkListItemBase.this.onDeleted();
                    }
                    @Override
                    public void onCancel(DialogInterface di) {
                        // Only the subclass is notified here, and the list dialog stays open.
                        WebLinkListItemBase.this.onDeleteCancelled();
                    }
                },
                dialog.getContext());
        // True marks the long press as handled.
        return true;
    }

    @Override
    public Boolean isSelected()
    {
        return this.selected;
    }

    @Override
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    protected abstract void onDeleted();
    protected abstract void onDeleteCancelled();

}
