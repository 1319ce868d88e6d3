/*
 * A ListView that shows each item as an icon with a large label, using the platform
 * activity_list_item layout, and routes clicks to the item. setItems installs an adapter over the
 * list, plus click and long-click listeners that look up the item by position and call its
 * handlers. The adapter inflates or reuses a row, sizes and pads the icon and text views, and then
 * lets the item fill them through setIconImage and setText. Positions go through
 * getItemAtPosition, so they count header views.
 */
package info.evravo.android.chocochip.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.evravo.android.chocochip.util.DisplayMetricsUtil;
import info.evravo.android.chocochip.util.ReflectionUtil;

import java.util.List;

public class IconLabelListView<T extends IconLabelListView.IconLabelListViewItem> extends ListView {

    public interface IconLabelListViewItem {
        void setIconImage(ImageView icon);
        void setText(TextView textView);
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
        boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
    }

    protected class IconLabelListItemArrayAdapter extends ArrayAdapter<T> {

        public IconLabelListItemArrayAdapter(Context context, List<T> items) {
            // The resource passed here is not used for rows, because getView inflates the same
            // layout itself.
            super(context, android.R.layout.activity_list_item, items);
        }

        private LayoutInflater getInflater() {
            Context context = getContext();
            return LayoutInflater.from(context);
        }

        protected final View inflate(int resourceId) {
            // Inflates without a parent view.
            return getInflater().inflate(resourceId, null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflate(android.R.layout.activity_list_item);
            if (convertView instanceof ViewGroup)
                ((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            IconLabelListViewItem item = getItem(position);
            ImageView icon = ReflectionUtil.cast(convertView.findViewById(android.R.id.icon), ImageView.class, getContext());
            // The icon box is 64 by 64 with 10 of padding on each side, leaving 44 for the image;
            // both values are converted by dipToPixcel.
            int padding = DisplayMetricsUtil.dipToPixcel(10, getContext());
            int size = DisplayMetricsUtil.dipToPixcel(64, getContext());
            icon.setPadding(padding, padding, padding, padding);
            icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            // The item is called after the layout is set, so anything it changes on the view takes
            // effect over these defaults.
            item.setIconImage(icon);
            TextView text = ReflectionUtil.cast(convertView.findViewById(android.R.id.text1), TextView.class, getContext());
            padding = DisplayMetricsUtil.dipToPixcel(6, getContext());
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParam.gravity = Gravity.CENTER_VERTICAL;
            text.setLayoutParams(layoutParam);
            text.setGravity(Gravity.CENTER_VERTICAL);
            // Only left padding is set, separating the label from the icon.
            text.setPadding(padding, 0, 0, 0);
            text.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
            item.setText(text);
            return convertView;
        }

    }

    private List<T> items;

    public IconLabelListView(Context context, List<T> items) {
        this(context, items, null, null);
    }

    public IconLabelListView(Context context, List<T> items, View header, View footer) {
        super(context);
        if (header != null)
            addHeaderView(header);
        if (footer != null)
            addFooterView(footer);
        setItems(items);
    }


    public IconLabelListView(Context context) {
        super(context);
    }

    public IconLabelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconLabelListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItems(List<T> items) {
        this.items = items;
        setAdapter(new IconLabelListItemArrayAdapter(getContext(), items));
        setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer rows have no item here, so their clicks are skipped.
                T item = getItemAt(position);
                if (item != null)
                    item.onItemClick(parent, view, position, id);
            }

        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                T item = getItemAt(position);
                // Reports the long click as consumed only when an item exists and its handler
                // returns true.
                return item != null && item.onItemLongClick(parent, view, position, id);
            }

        });
    }

    /**
     * Unchecked cast of getItemAtPosition; with one header added, position 0 is the header and the
     * first item is at 1.
     */
    @SuppressWarnings("unchecked")
    public T getItemAt(int position) {
        return (T) getItemAtPosition(position);
    }

    /**
     * Returns the list last passed to setItems, or null if it was never called.
     */
    public List<T> getItems() {
        return items;
    }
}
