/*
 * A spinner adapter of integer values with display labels, using the platform spinner dropdown
 * item layout for both the closed view and the dropdown. getView and getDropDownView both let
 * ArrayAdapter build or reuse the row, then overwrite its text with the item's label. The closed
 * view is also centered. Values are added through add or addWithUnit, which build the label.
 */
package info.evravo.android.chocochip.view.list;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.evravo.android.chocochip.util.ReflectionUtil;

public class LabeledIntegerArrayAdapter extends ArrayAdapter<LabeledIntegerArrayAdapter.LabeledIntegerItem> {
    /**
     * A non-static inner class, so items can only be made with an adapter instance, which is why
     * callers add values through the adapter's methods.
     */
    public class LabeledIntegerItem {

        public String label;
        /**
         * Never shown; callers read it back through getItem.
         */
        public int value;

        public LabeledIntegerItem(int value, String label) {
            this.label = label;
            this.value = value;
        }

    }

    public LabeledIntegerArrayAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        return createView(position, view);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = createView(position, view);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Replaces the text ArrayAdapter set from toString, which this item class does not override,
     * with the label.
     */
    private TextView createView(int position, View view) {
        TextView textView = ReflectionUtil.cast(view, TextView.class);
        LabeledIntegerItem item = getItem(position);
        textView.setText(item.label);
        return textView;
    }

    public void add(int value, String label) {
        super.add(new LabeledIntegerItem(value, label));
    }

    // The label is the value followed by the unit
    public void addWithUnit(int value, String unit) {
        // For example, value 30 with unit "s" gives the label "30s"; any space has to be part of
        // the unit.
        super.add(new LabeledIntegerItem(value, value + unit));
    }
}
