/*
 * Spinner adapter over ForecastIntervalEnum values that shows each value's label for the current
 * locale instead of its toString. The same simple_spinner_dropdown_item layout serves both the
 * closed view and the dropdown rows. In each case the superclass builds or recycles the row
 * TextView and fills it, then createView overwrites the text. The constructor adds no items, so
 * callers must add the enum values themselves.
 */
package info.evravo.android.amedes.app.view.misc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.evravo.amedes.common.model.entity.ForecastIntervalEnum;
import info.evravo.android.chocochip.util.LocaleUtil;
import info.evravo.android.chocochip.util.ReflectionUtil;

public class FutureImageIntervalArrayAdapter extends ArrayAdapter<ForecastIntervalEnum> {

    public FutureImageIntervalArrayAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and sets the item's toString; the cast expects
        // that row root to be a TextView.
        TextView base = ReflectionUtil.cast(super.getDropDownView(position, convertView, parent),
                                            TextView.class);
        base = createView(base,
                          getItem(position));
        return base;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView base = ReflectionUtil.cast(super.getView(position, convertView, parent),
                                            TextView.class);
        base = createView(base,
                          getItem(position));
        return base;
    }

    /**
     * Changes only the text of the given view and returns that same instance, so recycled rows are
     * relabeled rather than rebuilt.
     */
    private TextView createView(TextView base, ForecastIntervalEnum interval) {
        base.setText(interval.label(LocaleUtil.getCurrentLocale()));
        return base;
    }
}
