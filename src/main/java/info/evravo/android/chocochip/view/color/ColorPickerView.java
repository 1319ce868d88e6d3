/*
 * Combines an HSVSelectorView for hue, saturation and value with a seek bar for alpha and a square
 * swatch showing the result. They are stacked vertically, with the bar and swatch side by side in
 * a bottom row. Alpha is held in its own field because the selector is always given opaque colors,
 * and getColor joins the two. Changes from either control refresh the swatch and then notify the
 * ColorChangeListener with the combined color. init() runs in both constructors, because the
 * setters and getColor use the child views it creates.
 */
package info.evravo.android.chocochip.view.color;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import info.evravo.android.chocochip.rsc.StringsEnum;
import info.evravo.android.chocochip.rsc.StringsHolder;

/**
 * The Class ColorPicker is a widget to pick up a color. It consists of HSV
 * palette and alpha bar.
 * 
 */
public class ColorPickerView extends LinearLayout {
    private HSVSelectorView hsvSelectorView;
    private SeekBar alphaBar;
    private LinearLayout bottomView;
    private LinearLayout alphaBarLayout;
    private View colorView;
    /**
     * Alpha of the picked color, 0 to 255; the alpha bar shows it inverted, so progress = 255 -
     * alpha.
     */
    private int alpha = 255;

    private static final int COLOR_VIEW_HEIGHT_DIP = 50;
    private static final int BOTTOM_VIEW_PADDING_DIP = 10;
    private ColorChangeListener onColorChange;

    /**
     * Instantiates a new color picker in programmers' way.
     * 
     * @param context
     *            owning context
     */
    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    /**
     * Instantiates a new color picker as xml defined.
     * 
     * @param context
     *            owning context
     * @param attrs
     *            attributes
     */
    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Gets the selected color of the widget.
     * 
     * @return the color with alpha.
     */
    public int getColor() {
        // The selector yields an RGB color whose alpha is replaced by the separate alpha field;
        // e.g. selector 0xFF336699 with alpha 128 gives 0x80336699.
        int rgbColor = this.hsvSelectorView.getColor();
        return Color.argb(this.alpha, Color.red(rgbColor),
                Color.green(rgbColor), Color.blue(rgbColor));
    }

    /**
     * Sets the initial color of the widget.
     * 
     * @param color
     *            the color with alpha.
     */
    public void setColor(int color) {
        this.alpha = Color.alpha(color);
        // The selector gets the color forced opaque, so alpha lives only in this class.
        this.hsvSelectorView.setColor(Color.argb(0xff, Color.red(color),
                Color.green(color), Color.blue(color)));
        this.colorView.setBackgroundColor(color);
        // Inverted mapping: alpha 0x80 (128) puts the bar at 127, and a fully opaque color puts it
        // at 0.
        this.alphaBar.setProgress(0xff - this.alpha);
        updateColorView();
    }

    /**
     * Sets the on color change listener. The event will be called back when the
     * color dynamically changes.
     * 
     * @param onColorChange
     *            On color change listener.
     */
    public void setOnColorChangeListener(ColorChangeListener onColorChange) {
        this.onColorChange = onColorChange;
    }

    /**
     * Hiding the bar leaves the current alpha in place, so getColor still applies it.
     */
    public void setAlphaEnabled(boolean enabled) {
        if (!enabled) {
            this.alphaBarLayout.setVisibility(GONE);
        } else {
            this.alphaBarLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Initialize this object and create the components.
     */
    private void init() {
        this.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams mainParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.hsvSelectorView = new HSVSelectorView(getContext());
        this.hsvSelectorView.setOnHSVChangeListener(new OnHSVChange());
        this.addView(this.hsvSelectorView, mainParams);

        this.bottomView = new LinearLayout(getContext());
        this.bottomView.setOrientation(HORIZONTAL);

        this.alphaBarLayout = new LinearLayout(getContext());
        this.alphaBarLayout.setOrientation(VERTICAL);
        // Zero width with weight 4 lets the alpha column take the row space left after the
        // fixed-size swatch.
        LayoutParams alphaBarLayoutParams = new LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 4);
        alphaBarLayoutParams.rightMargin = 10;
        alphaBarLayoutParams.leftMargin = 10;
        this.bottomView.addView(this.alphaBarLayout, alphaBarLayoutParams);
        TextView alphaBarLabel = new TextView(getContext());
        alphaBarLabel.setText(StringsHolder.getInstance().getStrings()
                .getString(StringsEnum.COLOR_ALPHA));
        this.alphaBarLayout.addView(alphaBarLabel);
        this.alphaBar = new SeekBar(getContext());
        // Range 0..255 matches one alpha byte.
        this.alphaBar.setMax(0xff);
        this.alphaBar.setOnSeekBarChangeListener(new OnAlphaChange());
        LayoutParams alphaBarParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.alphaBarLayout.addView(this.alphaBar, alphaBarParams);

        this.colorView = new View(getContext());
        // Square swatch, 50 dip on each side, converted to pixels.
        LayoutParams colorViewParams = new LayoutParams(
                toPixel(COLOR_VIEW_HEIGHT_DIP),
                toPixel(COLOR_VIEW_HEIGHT_DIP));
        colorViewParams.leftMargin = 10;
        this.bottomView.addView(this.colorView, colorViewParams);

        int bottomViewPadding = toPixel(BOTTOM_VIEW_PADDING_DIP);
        this.bottomView.setPadding(bottomViewPadding, bottomViewPadding,
                bottomViewPadding, bottomViewPadding);
        LayoutParams bottomViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomViewParams.gravity = Gravity.CENTER_VERTICAL;
        this.addView(this.bottomView, bottomViewParams);

        // The selector's HSV is still all zero here, so the swatch starts as opaque black.
        updateColorView();
    }

    /* (non-Javadoc)
     * @see android.view.View#setPadding(int, int, int, int)
     */
    @Override
    public void setPadding(int paddingLeft, int paddingTop, int paddingRight,
            int paddingBottom) {
        // Does not pad this layout itself: left, top and right go to the selector, and top, right
        // and bottom go to the bottom row, each added onto that child's existing padding.
        this.addPadding(this.hsvSelectorView, paddingLeft, paddingTop,
                paddingRight, 0);
        this.addPadding(this.bottomView, 0, paddingTop, paddingRight,
                paddingBottom);
    }

    /**
     * Adds the padding to a view.
     * 
     * @param view
     *            the view.
     * @param left
     *            left padding.
     * @param top
     *            top padding.
     * @param right
     *            right padding.
     * @param bottom
     *            bottom padding.
     */
    private void addPadding(View view, int left, int top, int right, int bottom) {
        // Adds rather than replaces, so calling setPadding(10, 0, 10, 0) twice leaves the selector
        // with 20 more pixels on each side.
        view.setPadding(view.getPaddingLeft() + left, view.getPaddingTop()
                + top, view.getPaddingRight() + right, view.getPaddingBottom()
                + bottom);
    }

    /**
     * Updates the color view.
     */
    private void updateColorView() {
        int rgbColor = this.hsvSelectorView.getColor();
        this.colorView.setBackgroundColor(Color.argb(this.alpha,
                Color.red(rgbColor), Color.green(rgbColor),
                Color.blue(rgbColor)));
    }

    private int toPixel(int dimension) {
        // Rounds to the nearest pixel by adding 0.5 before truncating; at density 1.75, 50 dip
        // gives 87.5 + 0.5 = 88.
        return (int)(dimension * getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * Ignores the h, s and v arguments and reads the combined color back through getColor.
     */
    private class OnHSVChange implements HSVChangeListener {
        @Override
        public void onHSVChange(float h, float s, float v) {
            updateColorView();
            if (ColorPickerView.this.onColorChange != null) {
                ColorPickerView.this.onColorChange
                        .onColorChange(getColor());
            }
        }
    }

    private class OnAlphaChange implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Progress is turned back into alpha: progress 0 is fully opaque and 255 fully
            // transparent.
            ColorPickerView.this.alpha = 0xff - progress;
            updateColorView();
            if (ColorPickerView.this.onColorChange != null) {
                ColorPickerView.this.onColorChange
                        .onColorChange(getColor());
            }
        }

        /**
         * Only progress changes matter; touch start and stop need no handling.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

}
