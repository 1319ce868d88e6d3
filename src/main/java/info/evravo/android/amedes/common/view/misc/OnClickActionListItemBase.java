/*
 * Represents one OnClickAction as a row in an icon-and-label choice list dialog. Two static
 * tables, shared by all instances, give each action an icon resource and, for some actions, a tint
 * colour. setIconImage looks up both and resets whichever is missing. The label comes from the
 * action itself. A tap marks the row selected without closing the dialog, and long presses are
 * ignored.
 */
package info.evravo.android.amedes.common.view.misc;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.daemon.common.model.pref.OnClickActionPreferenceModel.OnClickAction;
import info.evravo.android.chocochip.view.list.IconLabelChoiceListDialog;

import java.util.HashMap;
import java.util.Map;

public abstract class OnClickActionListItemBase
        implements IconLabelChoiceListDialog.IconLabelChoiceListDialogItem
{
    /**
     * Icon for each action, and an action absent here is shown with no image. UPDATE_WIDGET and
     * UPDATE_NOTIFICATION share the refresh icon, and both settings actions share the preferences
     * icon.
     */
    private static Map<OnClickAction,Integer> IMAGE_MAP =
            new HashMap<OnClickAction, Integer>() {
                {
                    put(OnClickAction.OPEN_WIDGET_SETTING, android.R.drawable.ic_menu_preferences);
                    put(OnClickAction.APPLICATION_START, R.drawable.ic_amedes_launcher);
                    put(OnClickAction.UPDATE_WIDGET, R.drawable.ic_menu_refresh);
                    put(OnClickAction.OPEN_FORECAST_PAGE, android.R.drawable.ic_menu_today);
                    put(OnClickAction.OPEN_WEEKLY_FORECAST_PAGE, android.R.drawable.ic_menu_week);
                    put(OnClickAction.OPEN_1HOUR_FORECAST, R.drawable.clock);
                    put(OnClickAction.OPEN_THUNDER_MAP, R.drawable.thunder);
                    put(OnClickAction.OPEN_PAST_RAINFALL_MAP, android.R.drawable.ic_menu_recent_history);
                    put(OnClickAction.OPEN_TEMPERATURE_PAGE, R.drawable.thermometer_64);
                    put(OnClickAction.SELECT_EACH_TIME, R.drawable.list);
                    put(OnClickAction.UPDATE_NOTIFICATION, R.drawable.ic_menu_refresh);
                    put(OnClickAction.OPEN_NOTIFICATION_SETTING, android.R.drawable.ic_menu_preferences);
                    put(OnClickAction.DELETE_NOTIFICATION, android.R.drawable.ic_menu_delete);
                    put(OnClickAction.SHARE_WIDGET, android.R.drawable.ic_menu_share);
                    put(OnClickAction.SAVE_WIDGET_AS_IMAGE, android.R.drawable.ic_menu_save);
                    put(OnClickAction.OPEN_BOSAI_PAGE, android.R.drawable.ic_dialog_alert);
                }
            };
    /**
     * Tint for each action. Only these nine actions are tinted, all dark grey except
     * OPEN_BOSAI_PAGE in plain grey, and any other action keeps its drawable's own colours.
     */
    private static Map<OnClickAction,Integer> COLOR_FILTER_MAP =
            new HashMap<OnClickAction, Integer>() {
                {
                    put(OnClickAction.OPEN_WIDGET_SETTING, Color.DKGRAY);
                    put(OnClickAction.OPEN_FORECAST_PAGE, Color.DKGRAY);
                    put(OnClickAction.OPEN_WEEKLY_FORECAST_PAGE, Color.DKGRAY);
                    put(OnClickAction.OPEN_PAST_RAINFALL_MAP, Color.DKGRAY);
                    put(OnClickAction.OPEN_NOTIFICATION_SETTING, Color.DKGRAY);
                    put(OnClickAction.DELETE_NOTIFICATION, Color.DKGRAY);
                    put(OnClickAction.SHARE_WIDGET, Color.DKGRAY);
                    put(OnClickAction.SAVE_WIDGET_AS_IMAGE, Color.DKGRAY);
                    put(OnClickAction.OPEN_BOSAI_PAGE, Color.GRAY);
                }
            };

    protected OnClickAction action;
    /**
     * Defaults to false, and unlike the other list items it is not seeded from the wrapped value.
     */
    protected boolean selected;

    public OnClickActionListItemBase(OnClickAction action)
    {
        this.action = action;
    }

    @Override
    public void setIconImage(ImageView image) {
        // For example, OPEN_THUNDER_MAP finds the thunder drawable but no colour, so it is drawn
        // untinted, while OPEN_BOSAI_PAGE finds the alert icon and GRAY.
        Integer resId = IMAGE_MAP.get(this.action);
        Integer color = COLOR_FILTER_MAP.get(this.action);

        if (resId != null) {
            image.setImageResource(resId);
        }
        else {
            // Each branch writes the view, so nothing from an earlier call on this ImageView is
            // left behind.
            image.setImageDrawable(null);
        }

        if (color != null) {
            image.setColorFilter(color);
        }
        else {
            image.setColorFilter(null);
        }
    }

    @Override
    public void setText(TextView textView)
    {
        textView.setTextColor(Color.BLACK);
        // The action resolves its own display text using the view's context.
        textView.setText(this.action.getDisplayString(textView.getContext()));
    }

    @Override
    public void onItemClick(final AlertDialog dialog, AdapterView<?> parent,
                            View view, int position, long id)
    {
        // Sets the flag only, and the caller reads it through isSelected.
        this.selected = true;
        // Do not close the dialog.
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


    @Override
    public boolean onItemLongClick(AlertDialog dialog, AdapterView<?> parent,
                                   View view, int position, long id) {
        return false; // NOP
    }

}
