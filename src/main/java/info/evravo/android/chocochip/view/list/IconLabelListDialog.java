/*
 * Wraps an AlertDialog around an IconLabelListView built from user items. Constructors resolve the
 * title and call init, which creates the Builder, sets a non-null title and installs the list from
 * createListView as the dialog's content. Each user item is wrapped in a DelegatorItem that
 * forwards drawing and click callbacks and adds the AlertDialog. The Builder stores that dialog in
 * the shared dialog field whenever create or show runs. Until one of them has been called, item
 * callbacks receive null.
 */
package info.evravo.android.chocochip.view.list;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class IconLabelListDialog<T extends IconLabelListDialog.IconLabelListDialogItem> {
    /**
     * Unlike the list view item interface, the click callbacks also receive the owning
     * AlertDialog.
     */
    public interface IconLabelListDialogItem {
        void setIconImage(ImageView icon);
        void setText(TextView textView);
        void onItemClick(AlertDialog dialog, AdapterView<?> parent, View view, int position, long id);
        boolean onItemLongClick(AlertDialog dialog, AdapterView<?> parent, View view, int position, long id);
    }

    // Forwards list view callbacks to the user item, adding the shown dialog
    protected class DelegatorItem implements IconLabelListView.IconLabelListViewItem {
        /**
         * Protected so the choice subclass can cast it to read and set selection.
         */
        protected T userItem;
        private IconLabelListDialog<T> dialog;

        public DelegatorItem(IconLabelListDialog<T> dialog, T userItem) {
            this.dialog = dialog;
            this.userItem = userItem;
        }

        @Override
        public void setIconImage(ImageView view) {
            userItem.setIconImage(view);
        }

        @Override
        public void setText(TextView view) {
            userItem.setText(view);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // dialog.dialog is read at click time rather than at construction, so it picks up the
            // AlertDialog stored by a later create or show.
            userItem.onItemClick(dialog.dialog, parent, view, position, id);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return userItem.onItemLongClick(dialog.dialog, parent, view, position, id);
        }
    }

    /**
     * Null until create or show runs; each later call overwrites it, so callbacks see the most
     * recent dialog.
     */
    protected AlertDialog dialog;
    private List<T> items;

    // Keeps the created dialog in the parent
    protected class Builder extends AlertDialog.Builder {
        private IconLabelListDialog<T> parent;

        public Builder(Context context, IconLabelListDialog<T> parent) {
            super(context);
            this.parent = parent;
        }

        @Override
        public AlertDialog show() {
            this.parent.dialog = super.show();
            return this.parent.dialog;
        }

        @Override
        public AlertDialog create() {
            this.parent.dialog = super.create();
            return this.parent.dialog;
        }
    }

    protected Builder builder;
    private ListView listView;

    /**
     * Lets subclasses set their own fields before calling init themselves, as the choice dialog
     * does with its mode flag.
     */
    protected IconLabelListDialog() {

    }

    public IconLabelListDialog(Context context, int titleId, List<T> items) {
        this(context, context.getResources().getString(titleId), items);
    }

    public IconLabelListDialog(Context context, int titleId, List<T> items,
            View header, View footer) {
        this(context, context.getResources().getString(titleId), items, header, footer);
    }

    public IconLabelListDialog(Context context, String title, List<T> items) {
        this(context, title, items, null, null);
    }

    public IconLabelListDialog(Context context, String title, List<T> items,
            View header, View footer) {
        init(context, title, items, header, footer);
    }

    /**
     * Calls the overridable createListView, so any subclass field that it reads must be set before
     * init.
     */
    protected void init(Context context, String title, List<T> items, View header, View footer) {
        this.items = items;
        this.builder = new Builder(context, this);
        if (title != null)
            this.builder.setTitle(title);
        // Kept so getListView can return the same instance that the builder shows.
        listView = createListView(items, header, footer, context);
        this.builder.setView(listView);
    }

    protected ListView createListView(List<T> items, View header, View footer, Context context) {
        List<DelegatorItem> delegators = new ArrayList<DelegatorItem>();
        for (T item : items)
            delegators.add(new DelegatorItem(this, item));
        return new IconLabelListView<DelegatorItem>(context, delegators, header,  footer);
    }

    /**
     * Calling create or show on the returned builder still records the dialog, because it is this
     * Builder subclass.
     */
    public AlertDialog.Builder getBuilder() {
        return builder;
    }

    public AlertDialog create() {
        return this.builder.create();
    }

    public AlertDialog show() {
        return this.builder.show();
    }

    /**
     * Returns the user list given to init, not the delegator wrappers.
     */
    public List<T> getItems() {
        return items;
    }

    public ListView getListView() {
        return listView;
    }
}
