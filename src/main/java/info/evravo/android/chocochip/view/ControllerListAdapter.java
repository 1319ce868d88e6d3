/*
 * Uses each child controller's own root view as its list row and reports every row as disabled, so
 * rows cannot be clicked or selected as list items.
 */
package info.evravo.android.chocochip.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import info.evravo.android.chocochip.ctrl.ChildControllerBase;

import java.util.List;

public class ControllerListAdapter extends ArrayAdapter<ChildControllerBase> {
    public ControllerListAdapter(final Context context,
                                 final List<ChildControllerBase> objects) {
        // The -1 layout resource is never inflated, because getView returns the controller's view
        // instead.
        super(context, -1, objects);
    }


    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        return getItem(position).getRootView();
    }


    @Override
    public boolean isEnabled(final int position) {
        return false;
    }
}
