/*
 * Adapts RainfallAreaImageUrl items for a spinner, showing each item only as its time. Both the
 * closed view and the drop-down rows come from ArrayAdapter, which inflates or reuses the row, and
 * then have their text overwritten with the item's calendar time, formatted with the configured
 * pattern in the Asia/Tokyo zone.
 */
package info.evravo.android.amedes.app.ctrl.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.android.chocochip.util.ReflectionUtil;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ImageUrlArrayAdapter extends ArrayAdapter<RainfallAreaImageUrl> {

    /**
     * Default SimpleDateFormat pattern, giving text such as "03/15 14:30"; the second constructor
     * replaces it.
     */
    private String format = "MM/dd HH:mm";

	public ImageUrlArrayAdapter(Context context) {
		super(context, android.R.layout.simple_spinner_dropdown_item);
        setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
	}

    public ImageUrlArrayAdapter(Context context, final String format)
    {
        this(context);
        this.format = format;
    }

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		// The cast depends on the simple_spinner_dropdown_item layout having a TextView as its
		// root.
		return createView(ReflectionUtil.cast(super.getDropDownView(position,
				convertView, parent), TextView.class), this.getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(ReflectionUtil.cast(super.getView(position,
				convertView, parent), TextView.class), this.getItem(position));
	}

	private TextView createView(TextView view, RainfallAreaImageUrl url) {
		view.setText(this.formatTime(url));
		return view;
	}

	private String formatTime(RainfallAreaImageUrl url) {
		// A new formatter is built on every call, so the current pattern is always used and no
		// formatter instance is shared between calls.
		SimpleDateFormat sdf = new SimpleDateFormat(this.format);
		// The zone is fixed and does not follow the device zone, so an instant of 00:30 UTC on
		// January 2 is shown as "01/02 09:30".
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		return sdf.format(url.getCalendar().getTime());
	}

}
