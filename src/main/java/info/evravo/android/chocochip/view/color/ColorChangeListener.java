package info.evravo.android.chocochip.view.color;

/**
 * ColorPickerView calls onColorChange on every drag step, while onColorCommit comes only from the
 * dialog's OK button.
 */
public interface ColorChangeListener {
    /**
     * Called back when the color on the view is changed.
     *
     * @param color
     *            a selected color.
     */
    void onColorChange(int color);

    /**
     * Called back when the user fix the value i.e. clicks ok button of the
     * dialog.
     *
     * @param color
     *            a selected color.
     */
    void onColorCommit(int color);
}
