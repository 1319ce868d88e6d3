/*
 * Provides a preference whose dialog edits an alarm's start and end times with two 24-hour time
 * pickers. Both times are kept as "H:mm" strings. They are parsed into the pickers when the dialog
 * view is created, formatted back from the pickers on a positive close, and shown together in the
 * summary.
 */
package info.evravo.android.amedes.daemon.common.view.pref;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import info.evravo.android.amedes.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmTimeConfigDialogPreference extends DialogPreference {

    /**
     * Parses the stored strings. It matches the output of format, so values written by this class
     * read back the same way.
     */
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("H:mm");
    private View view;
    private String startTime;
    private String endTime;

    public AlarmTimeConfigDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        // The pickers are found through this view, so it must be assigned before the calls that
        // follow.
        view = super.onCreateDialogView();

        startTime().setIs24HourView(true);
        endTime().setIs24HourView(true);

        // The pickers are set only after the 24-hour mode is switched on.
        setTime(startTime, startTime());
        setTime(endTime, endTime());

        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            startTime = format(startTime());
            endTime = format(endTime());
            updateSummary();
        }
    }

    private String format(TimePicker timePicker) {
        // For example, hour 7 and minute 5 give "7:05", and hour 23 and minute 30 give "23:30".
        return String.format("%d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
    }


    public String getStartTime() {
        return startTime;
    }

    /**
     * Each setter refreshes the summary at once, so after setting only one of the times the
     * summary may still show the other as null.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
        updateSummary();
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
        updateSummary();
    }

    private void updateSummary() {
        // Fills both times into the summary template from resources, start first and then end.
        setSummary(getContext().getResources().getString(R.string.widget_config_alarm_term_summary, startTime, endTime));
    }

    /**
     * A string that cannot be parsed is ignored, and the picker keeps whatever time it already
     * showed.
     */
    private void setTime(String str, TimePicker timePicker) {
        try {
            Date date = TIME_FORMAT.parse(str);
            timePicker.setCurrentHour(date.getHours());
            timePicker.setCurrentMinute(date.getMinutes());
        } catch (ParseException e) {
        }
    }

    private TimePicker startTime() {
        return view.findViewById(R.id.alarmTimeConfigDialogStartTime);
    }

    private TimePicker endTime() {
        return view.findViewById(R.id.alarmTimeConfigDialogEndTime);
    }
}
