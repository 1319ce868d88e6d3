package info.evravo.android.amedes.common.view.parts;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Picks the alarm duration in seconds, from 1 to 60. Values set outside that range are clamped.
 */
public class NumberPicker extends android.widget.NumberPicker {
    private static final int MIN = 1;
    private static final int MAX = 60;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinValue(MIN);
        setMaxValue(MAX);
        // After the range, since setting the range may turn wrapping back on. Without wrapping,
        // setValue clamps instead of wrapping around.
        setWrapSelectorWheel(false);
    }

    /**
     * Clearing focus first commits a number still being typed on the keyboard.
     */
    public int getCurrent() {
        clearFocus();
        return getValue();
    }

    public void setCurrent(int current) {
        setValue(current);
    }
}
