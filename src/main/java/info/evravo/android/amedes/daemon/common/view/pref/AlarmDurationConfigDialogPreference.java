/*
 * Provides a preference whose dialog edits an alarm duration with a number picker. The dialog view
 * is created first and seeded with the held duration. A positive close reads the picker back and
 * refreshes the summary, while a negative close keeps the old value.
 */
package info.evravo.android.amedes.daemon.common.view.pref;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.common.view.parts.NumberPicker;
import info.evravo.android.chocochip.util.ReflectionUtil;

public class AlarmDurationConfigDialogPreference extends DialogPreference {

    /**
     * Holds the value shown in the summary, which only changes through setDuration or a positive
     * dialog close.
     */
    private int duration;
    private View view;


    public AlarmDurationConfigDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AlarmDurationConfigDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        // getNumberPicker looks up this view, so it must be assigned before updateCurrent runs.
        view = super.onCreateDialogView();

        updateCurrent();

        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // On cancel the picker's value is thrown away and the duration stays as it was.
        if (positiveResult) {
            duration = getNumberPicker().getCurrent();
            updateSummary();
        }
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
        updateSummary();
    }

    private void updateCurrent() {
        getNumberPicker().setCurrent(duration);
    }

    private void updateSummary() {
        // For example, a duration of 5 becomes "5" followed by the unit text from resources.
        setSummary(Integer.toString(duration) + getContext().getResources().getText(R.string.widget_config_alarm_duration_unit));
    }

    private NumberPicker getNumberPicker() {
        return ReflectionUtil.cast(view.findViewById(R.id.widgetConfigAlarmDuration), NumberPicker.class, getContext());
    }
}
