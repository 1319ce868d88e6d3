/*
 * Wraps an AlertDialog around a ColorPickerView, keeping the color, the alpha-bar flag and the
 * listener in fields until create() builds the view. Setters called before create() are stored;
 * once a view exists, setColor and the listener setter forward to it and getColor reads from it.
 * create() builds a new view on every call but reuses one builder, and pressing OK reports the
 * view's color through onColorCommit while cancel only dismisses.
 */
package info.evravo.android.chocochip.view.color;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;

import info.evravo.android.chocochip.rsc.StringsEnum;
import info.evravo.android.chocochip.rsc.StringsHolder;

public class ColorPickerDialog {
    /**
     * Added to the picker's left and right padding in create(); the picker splits it between its
     * two rows.
     */
    private static final int PADDING_FOR_BORDER = 10;

    private ColorPickerView colorPickerView;
    private AlertDialog.Builder builder;
    /**
     * Written only while no view exists; create() copies it into each new view.
     */
    private int color = Color.BLACK;
    private boolean alphaEnabled = true;
    private ColorChangeListener onColorChange;

    private Context context;

    public ColorPickerDialog(Context context) {
        this.context = context;
    }

    public void setOnColorChangeListener(ColorChangeListener onColorChange) {
        if (this.colorPickerView != null) {
            this.colorPickerView.setOnColorChangeListener(onColorChange);
        }
        this.onColorChange = onColorChange;
    }

    public void setColor(int color) {
        if (this.colorPickerView != null) {
            this.colorPickerView.setColor(color);
        } else {
            this.color = color;
        }
    }

    public int getColor() {
        if (this.colorPickerView != null) {
            return this.colorPickerView.getColor();
        } else {
            return this.color;
        }
    }

    public ColorPickerView getColorPickerView() {
        return this.colorPickerView;
    }

    /**
     * Takes effect on the next create(); a view that already exists keeps its alpha bar as it is.
     */
    public void setAlphaEnabled(boolean enabled) {
        this.alphaEnabled = enabled;
    }

    public Dialog show() {
        Dialog dialog = create();
        dialog.show();
        return dialog;
    }

    public Dialog create() {
        if (this.builder == null) {
            this.builder = new AlertDialog.Builder(this.context);
        }
        this.builder.setTitle(StringsHolder.getInstance().getStrings()
                .getString(StringsEnum.COLOR_PICKER_DIALOG_TITLE));
        this.builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onColorChange != null) {
                            onColorChange.onColorCommit(colorPickerView
                                    .getColor());
                        }
                    }
                });
        this.builder.setNegativeButton(android.R.string.cancel, null);

        // A new view replaces any earlier one, so getColorPickerView, getColor and setColor follow
        // the most recently created dialog.
        this.colorPickerView = new ColorPickerView(this.context);
        this.colorPickerView.setColor(this.color);
        this.colorPickerView.setOnColorChangeListener(this.onColorChange);
        this.colorPickerView.setPadding(PADDING_FOR_BORDER, 0,
                PADDING_FOR_BORDER, 0); // padding for border
        this.colorPickerView.setAlphaEnabled(this.alphaEnabled);
        this.colorPickerView.setGravity(Gravity.CENTER);
        this.builder.setView(this.colorPickerView);
        return this.builder.create();
    }
}
