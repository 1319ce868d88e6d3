/*
 * A ListView whose rows show an icon, a label and a trailing check box or radio button tied to
 * each item's selection. The adapter builds the base icon-and-label row, then either refreshes the
 * button already in a recycled row or wraps the row in a horizontal LinearLayout with a new button
 * appended. The click and long-click listeners call the item first, then redraw the tapped row
 * from isSelected. In single-choice mode they also clear every other selected item and redraw its
 * row if it is on screen. The adapter and the listeners share setSelectedAppearance and findCB to
 * locate and update the button.
 */
package info.evravo.android.chocochip.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import info.evravo.android.chocochip.util.DisplayMetricsUtil;

import java.util.List;

public class IconLabelChoiceListView<T extends IconLabelChoiceListView.IconLabelChoiceListViewItem> extends IconLabelListView<T> {

	public interface IconLabelChoiceListViewItem extends IconLabelListViewItem {
		Boolean isSelected();
		void setSelected(boolean selected);
	}

	private class IconLabelChoiceListItemArrayAdapter extends IconLabelListItemArrayAdapter {

		public IconLabelChoiceListItemArrayAdapter(Context context, List<T> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// A row that is not a ViewGroup cannot take a button, so it is returned as it is.
			if (!(view instanceof ViewGroup))
				return view;
			ViewGroup group = (ViewGroup)view;
			T item = getItem(position);
            // A recycled row already carries its choice button
            CompoundButton compoundButton = findCB(view);
            if (compoundButton != null) {
                setSelectedAppearance(compoundButton, item.isSelected());
                return view;
            }
			// Wrap the row in a horizontal layout and append a check box or radio button
			LinearLayout layout = new LinearLayout(getContext());
			// The wrapper takes over the row's padding, and the inner row's padding is zeroed
			// below so the spacing is not doubled.
			layout.setPadding(group.getPaddingLeft(), group.getPaddingTop(),
					group.getPaddingRight(), group.getPaddingBottom());
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParam.gravity = Gravity.CENTER_VERTICAL;
            // Weight 1 lets the icon-and-label part take the width left over after the fixed-width
            // button.
            layoutParam.weight = 1.0f;
			group.setLayoutParams(layoutParam);
			group.setPadding(0, 0, 0, 0);
			layout.addView(group);
			CompoundButton button;
			if (multiChoice)
				button = new CheckBox(getContext());
			else
				button = new RadioButton(getContext());
			layoutParam = new LinearLayout.LayoutParams(DisplayMetricsUtil.dipToPixcel(35, getContext()),
					LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParam.gravity = Gravity.CENTER_VERTICAL;
			button.setLayoutParams(layoutParam);
			// The button cannot toggle itself; its checked state comes only from
			// setSelectedAppearance.
			button.setFocusable(false);
			button.setClickable(false);
			setSelectedAppearance(button, item.isSelected());
			layout.addView(button);
			return layout;
		}

	}

	/**
	 * Read when each row's button is built and again when a click decides whether other selections
	 * are cleared.
	 */
	private boolean multiChoice = false;

	public IconLabelChoiceListView(Context context, List<T> items) {
		this(context, items, null, null, false);
	}

	public IconLabelChoiceListView(Context context, List<T> items, View header, View footer) {
		this(context, items, header, footer, false);
	}

    public IconLabelChoiceListView(Context context, List<T> items, boolean multiChoice) {
        this(context, items, null, null, multiChoice);
    }

	/**
	 * Header and footer are added before setItems installs the adapter.
	 */
	public IconLabelChoiceListView(Context context, List<T> items,
			View header, View footer, boolean multiChoice) {
        super(context);
		this.multiChoice = multiChoice;
        if (header != null)
            addHeaderView(header);
        if (footer != null)
            addFooterView(footer);
		setItems(items);
	}

	/**
	 * These constructors install no adapter and leave multiChoice false until setItems is called.
	 */
	public IconLabelChoiceListView(Context context) {
        super(context);
    }

    public IconLabelChoiceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconLabelChoiceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	/**
	 * Unlike the base version, this does not store the list; the listeners capture this list and
	 * this adapter, so single-choice clearing walks exactly these items.
	 */
	public void setItems(final List<T> items) {
		final ArrayAdapter<T> adapter = new IconLabelChoiceListItemArrayAdapter(getContext(), items);
		setAdapter(adapter);
		setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item's own handler runs first and is expected to change its selection. For
				// example, in single mode with A selected, tapping B whose handler selects it
				// checks B's button, then A is set false and its visible row is unchecked.
				T item = getItemAt(position);
				item.onItemClick(parent, view, position, id);
				setSelectedAppearance(view, item.isSelected());
				updateOtherItemSelectedAppearance(item, items, adapter);
			}

		});
		setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				T item = getItemAt(position);
				// The handler's result is returned so the list knows whether the long click was
				// consumed.
				boolean b = item.onItemLongClick(parent, view, position, id);
				setSelectedAppearance(view, item.isSelected());
				updateOtherItemSelectedAppearance(item, items, adapter);
				return b;
			}

		});
	}

	// In single choice mode, deselect every other selected item
	private void updateOtherItemSelectedAppearance(T item, List<T> items,
			ArrayAdapter<T> adapter) {
		// Acts only when the tapped item ended up true in single-choice mode; items whose
		// selection is null are never touched. Rows that are off screen give a null view, which
		// findCB ignores, and getView redraws them when they scroll back.
		if (item.isSelected() != null && item.isSelected() && !multiChoice) {
			for (T i : items) {
				if (!item.equals(i) && i.isSelected() != null && i.isSelected()) {
					i.setSelected(false);
					setSelectedAppearance(ListViewUtil.getViewFromItem(this, adapter, i), i.isSelected());
				}
			}
		}
	}

	/**
	 * Does nothing when the view is null or has no direct CompoundButton child.
	 */
	private void setSelectedAppearance(View view, Boolean selected) {
        CompoundButton compoundButton = findCB(view);
        if (compoundButton != null)
            setSelectedAppearance(compoundButton, selected);
	}

    // A null selection hides the button
    private void setSelectedAppearance(CompoundButton compoundButton, Boolean selected) {
        if (selected == null)
            compoundButton.setVisibility(View.GONE);
        else {
            compoundButton.setVisibility(View.VISIBLE);
            // The view's selected state and its checked state are both set from the same value.
            compoundButton.setSelected(selected);
            compoundButton.setChecked(selected);
        }
    }

    /**
     * Checks only direct children and returns the first CompoundButton, which matches the wrapper
     * built in getView, where the button is a direct child.
     */
    private CompoundButton findCB(View view) {
        if (!(view instanceof ViewGroup))
            return null;
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof CompoundButton)
                return (CompoundButton)child;
        }
        return null;
    }
}
