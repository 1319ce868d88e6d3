/*
 * Builds a dialog whose list rows carry a check box or radio button that mirrors each user item's
 * selection. Each constructor resolves the title and fills in defaults (no header or footer,
 * multiChoice false), then hands off to the last constructor, which stores the mode and calls
 * init. Because init calls the overridden createListView, the mode flag is already set when the
 * list view is built. Every user item is wrapped in a ChoiceDelegatorItem, so the choice list view
 * can read and write selection through it.
 */
package info.evravo.android.chocochip.view.list;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class IconLabelChoiceListDialog<T extends IconLabelChoiceListDialog.IconLabelChoiceListDialogItem> extends IconLabelListDialog<T> {
    /**
     * Selection is a Boolean so it can be null; the choice list view hides an item's button when
     * the value is null.
     */
    public interface IconLabelChoiceListDialogItem extends IconLabelListDialogItem {
        Boolean isSelected();
        void setSelected(boolean selected);
    }

    /**
     * Adds selection access to the base delegator by casting the stored user item, a cast that
     * holds because T is bound to IconLabelChoiceListDialogItem.
     */
    private class ChoiceDelegatorItem extends DelegatorItem implements IconLabelChoiceListView.IconLabelChoiceListViewItem {
        public ChoiceDelegatorItem(IconLabelListDialog<T> dialog, T userItem) {
            super(dialog, userItem);
        }

        @Override
        public Boolean isSelected() {
            return ((IconLabelChoiceListDialogItem) userItem).isSelected();
        }

        @Override
        public void setSelected(boolean selected) {
            ((IconLabelChoiceListDialogItem) userItem).setSelected(selected);
        }
    }

    /**
     * False gives radio buttons and single choice, true gives check boxes and lets several items
     * stay selected.
     */
    private boolean multiChoice;

    public IconLabelChoiceListDialog(Context context, int titleId, List<T> items) {
        this(context, context.getResources().getString(titleId), items);
    }

    public IconLabelChoiceListDialog(Context context, int titleId, List<T> items,
            View header, View footer, boolean multiChoice) {
        this(context, context.getResources().getString(titleId), items, header, footer, multiChoice);
    }

    public IconLabelChoiceListDialog(Context context, String title, List<T> items) {
        this(context, title, items, null, null, false);
    }

    public IconLabelChoiceListDialog(Context context, String title, List<T> items, View header, View footer) {
        this(context, title, items, header, footer, false);
    }

    public IconLabelChoiceListDialog(Context context, int titleId, List<T> items, boolean multiChoice) {
        this(context, context.getResources().getString(titleId), items, null, null, multiChoice);
    }

    public IconLabelChoiceListDialog(Context context, String title, List<T> items, boolean multiChoice) {
        this(context, title, items, null, null, multiChoice);
    }

    public IconLabelChoiceListDialog(Context context, String title, List<T> items,
            View header, View footer, boolean multiChoice) {
        // Must be assigned before init, since init calls createListView, which passes this flag
        // on; set afterwards, the list would always be built in single-choice mode.
        this.multiChoice = multiChoice;
        init(context, title, items, header, footer);
    }

    /**
     * Overrides the base factory so rows are ChoiceDelegatorItem wrappers shown in an
     * IconLabelChoiceListView, kept in the same order as the user list.
     */
    @Override
    protected ListView createListView(List<T> items, View header, View footer, Context context) {
        List<ChoiceDelegatorItem> delegators = new ArrayList<ChoiceDelegatorItem>();
        for (T item : items)
            delegators.add(new ChoiceDelegatorItem(this, item));
        return new IconLabelChoiceListView<ChoiceDelegatorItem>(context, delegators, header,  footer, multiChoice);
    }
}
