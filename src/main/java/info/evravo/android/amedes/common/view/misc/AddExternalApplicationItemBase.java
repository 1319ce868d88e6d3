/*
 * Supplies an "add application" row for an icon-and-label choice list dialog. Clicking it closes
 * that dialog and opens a single-application selector. A picked application reaches subclasses
 * through onAdded, and a cancelled selection through onCanceled. The row has no selection state
 * and ignores long clicks.
 */
package info.evravo.android.amedes.common.view.misc;

import android.app.AlertDialog;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.daemon.common.model.pref.ExternalApplicationsPreferenceModel.ExternalApplicationInfo;
import info.evravo.android.chocochip.view.ApplicationSelectorUtil;
import info.evravo.android.chocochip.view.list.IconLabelChoiceListDialog;

public abstract class AddExternalApplicationItemBase
        implements IconLabelChoiceListDialog.IconLabelChoiceListDialogItem
{
    @Override
    public void setIconImage(ImageView image)
    {
        // Clears any tint left on this ImageView before the stock add icon is set, so an earlier
        // colour filter does not carry over.
        image.setColorFilter(null);
        image.setImageResource(android.R.drawable.ic_input_add);
    }

    @Override
    public void setText(TextView textView)
    {
        textView.setTextColor(Color.BLACK);
        textView.setText(R.string.widget_setting_on_click_action_add_application);
    }

    @Override
    public void onItemClick(final AlertDialog dialog, AdapterView<?> parent,
                            View view, int position, long id)
    {
        // The choice dialog is closed before the selector opens, and its context is still read
        // afterwards to build the selector.
        dialog.dismiss();
        ApplicationSelectorUtil.showSingleSelectorDialog(
                R.string.widget_setting_on_click_action_add_application,
                new ApplicationSelectorUtil.OnApplicationSelectedListener() {
                    @Override
                    public void onApplicationSelected(ResolveInfo info) {
                        // Wraps the chosen ResolveInfo, with false as the second argument, and
                        // hands it to the subclass.
                        onAdded(new ExternalApplicationInfo(info, false));
                    }

                    // The qualified call is required, because a plain onCanceled() here would
                    // resolve to this anonymous method itself and recurse without end.
                    @Override public void onCanceled() { AddExternalApplicationItemBase.this.onCanceled(); }
                }, dialog.getContext());
    }

    @Override
    public boolean onItemLongClick(AlertDialog dialog, AdapterView<?> parent,
                                   View view, int position, long id) {
        // Returning false leaves the long click unhandled.
        return false; //NOP
    }

    @Override
    public Boolean isSelected()
    {
        // Null, rather than true or false, reports that this row carries no selection state, and
        // setSelected below ignores its argument to match.
        return null;
    }

    @Override
    public void setSelected(boolean selected)
    {
        // NOP
    }

    public abstract void onAdded(ExternalApplicationInfo info);

    public abstract void onCanceled();
}
