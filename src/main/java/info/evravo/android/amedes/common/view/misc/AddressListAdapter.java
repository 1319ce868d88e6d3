/*
 * Lists Address objects as single-choice dialog rows, each showing the text from
 * AddressUtil.toStringInJapan instead of the default string form.
 */
package info.evravo.android.amedes.common.view.misc;

import android.content.Context;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.evravo.android.amedes.common.util.AddressUtil;
import info.evravo.android.chocochip.util.ReflectionUtil;

import java.util.List;

public class AddressListAdapter extends ArrayAdapter<Address>
{
    public AddressListAdapter(Context context, List<Address> addresses)
    {
        // The platform single-choice row layout gives checkable text rows, which getView relies on
        // being a TextView.
        super(context, android.R.layout.select_dialog_singlechoice, addresses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // ArrayAdapter builds or reuses the row and fills it with the item's toString(). The row
        // is then taken as a TextView and its text replaced.
        TextView textView = ReflectionUtil.cast(super.getView(position, convertView, parent),
                                                TextView.class,
                                                this.getContext());
        textView.setText(AddressUtil.toStringInJapan(this.getItem(position)));
        return textView;
    }
};
