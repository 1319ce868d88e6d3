/*
 * Represents one registered external application as a row in an icon-and-label choice list dialog,
 * drawing its icon and display name through ApplicationInfoModel. A tap marks the row selected and
 * leaves the dialog open. A long press asks for delete confirmation. Confirming closes the list
 * dialog and calls onDeleted, while cancelling closes only the confirmation and calls
 * onDeleteCancelled. The selection flag starts from the wrapped info's own flag and is read back
 * through isSelected.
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
import info.evravo.android.amedes.daemon.common.model.pref.ExternalApplicationsPreferenceModel.ExternalApplicationInfo;
import info.evravo.android.chocochip.model.logic.ApplicationInfoModel;
import info.evravo.android.chocochip.view.DialogUtil;
import info.evravo.android.chocochip.view.list.IconLabelChoiceListDialog;

public abstract class ExternalApplicationListItemBase
        implements IconLabelChoiceListDialog.IconLabelChoiceListDialogItem
{
    /**
     * The wrapped application, whose resolveInfo supplies both the icon and the label.
     */
    protected ExternalApplicationInfo info;
    /**
     * Replaced by info.selected in the constructor and then changed by taps and setSelected. This
     * class does not write the flag back to info.
     */
    protected boolean selected = false;

    public ExternalApplicationListItemBase(final ExternalApplicationInfo info) {
        this.info = info;
        this.selected = info.selected;
    }

    @Override
    public void setIconImage(ImageView image)
    {
        // A new ApplicationInfoModel is built from the view's context on each call. The tint is
        // cleared so that a filter left on this ImageView does not recolour the application icon.
        ApplicationInfoModel appInfo = new ApplicationInfoModel(image.getContext());
        image.setColorFilter(null);
        image.setImageDrawable(appInfo.getIcon(this.info.resolveInfo));
    }

    @Override
    public void setText(TextView textView)
    {
        textView.setText(new ApplicationInfoModel(textView.getContext())
                                 .getDisplayName(this.info.resolveInfo));
        textView.setTextColor(Color.BLACK);
    }

    @Override
    public void onItemClick(final AlertDialog dialog, AdapterView<?> parent,
                            View view, int position, long id)
    {
        // Only the flag changes, and whoever queries isSelected reads the choice.
        this.selected = true;
        // Do not close the dialog.
    }

    @Override
    public boolean onItemLongClick(final AlertDialog dialog, AdapterView<?> parent,
                                   View view, int position, long id)
    {
        // The title and message come from the list dialog's resources, and the delete message is
        // filled with the application's display name.
        Resources res = dialog.getContext().getResources();
        ApplicationInfoModel appModel = new ApplicationInfoModel(dialog.getContext());
        DialogUtil.showConfirmDialog(
                res.getString(R.string.widget_setting_on_click_action_delete_application),
                res.getString(R.string.widget_setting_on_click_action_delete_message,
                              appModel.getDisplayName(this.info.resolveInfo)),
                new DialogUtil.ConfirmDialogListener() {
                    @Override
                    public void onOk(DialogInterface di) {
                        // Confirming closes the whole list dialog, not just the confirmation,
                        // before the subclass is told to delete.
                        dialog.dismiss();
                        ExternalApplicationListItemBase.this.onDeleted();
                    }
                    @Override
                    public void onCancel(DialogInterface di) {
                        // Cancelling closes only the confirmation, so the list stays open.
                        di.dismiss();
                        ExternalApplicationListItemBase.this.onDeleteCancelled();
                    }
                },
                dialog.getContext());
        // True reports the long press as handled, so the confirmation is the only response to it.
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
