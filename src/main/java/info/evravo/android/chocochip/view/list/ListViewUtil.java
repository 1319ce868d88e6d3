package info.evravo.android.chocochip.view.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {
	// Sizes the list view to fit all of its rows and dividers
	public static void setListViewHeightBasedOnChildren(ListView lv) {
		ListAdapter la = lv.getAdapter();
		if (la == null)
			return;

		int totalHeight = 0;
		View item = null;
		for (int i = 0; i < la.getCount(); i++) {
			// A null convertView makes every row a fresh view. measure(0, 0) passes UNSPECIFIED
			// specs, so each row takes its natural size regardless of the list width.
			item = la.getView(i, null, lv);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}

		ViewGroup.LayoutParams ll = lv.getLayoutParams();
		// Dividers sit only between rows. For 3 rows of 50px and a divider of 2px the height is
		// 150 + 2*2 = 154.
		totalHeight += lv.getDividerHeight() * Math.max(0, la.getCount() - 1);
		ll.height = totalHeight;
		lv.setLayoutParams(ll);
		lv.requestLayout();
	}

	public static <T extends Object> View getViewFromItem(ListView lv, ArrayAdapter<T> adapter,
			T item) {
		int p = adapter.getPosition(item);
		return getViewAt(lv, p);
	}

	// Returns the visible row view for an adapter position, or null when it is off screen
	public static View getViewAt(ListView lv, int position) {
		// s is the adapter position of child 0. For example, with 1 header and first visible
		// position 3, s is 2, and adapter position 4 maps to child 2.
		int s = lv.getFirstVisiblePosition() - lv.getHeaderViewsCount();
		if (position - s < 0 || position - s >= lv.getChildCount())
			return null;
		return lv.getChildAt(position - s);
	}
}
