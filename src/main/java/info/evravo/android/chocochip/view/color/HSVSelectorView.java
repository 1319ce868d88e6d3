/*
 * Draws a square hue-saturation field with a value bar of the same height to its right, and turns
 * touches on either into HSV values. The selection lives in the hsv array: setColor fills it,
 * touches rewrite parts of it, and getColor converts it back to an opaque color. Each touch change
 * calls invalidate and then the HSVChangeListener. Drawing and hit testing use the same rectangles
 * from culcHSArea and culcVArea. Until the first touch the gradients are painted from initialHsv,
 * while the markers already follow hsv.
 */
package info.evravo.android.chocochip.view.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import info.evravo.android.chocochip.view.CustomViewBase;

public class HSVSelectorView extends CustomViewBase {
    private static final int WIDTH_DIP = 300;
    private static final int VALUE_BAR_WIDTH_DIP = 40;
    private static final int CONTENTS_GAP_DIP = 10;
    private static final int SELECTION_CIRCLE_RADUIS_DIP = 5;
    private static final int SELECTION_RECT_WIDTH_DIP = 45;
    private static final int SELECTION_RECT_HEIGHT_DIP = 8;
    private static final int SELECTION_RECT_ROUND_DIP = 5;
    private static final int SELECTION_STROKE_WIDTH_DIP = 1;

    /**
     * Alpha of the last color passed to setColor; mixColor applies it to the gradient colors, and
     * its default 0 leaves them as HSVToColor returns them.
     */
    private int alpha;

    /**
     * Seven hue stops from red back to red; with no positions given, LinearGradient spaces them
     * evenly, so the field runs through hue 0 to 360 from left to right.
     */
    private int[] hueGradientColorsMaster = { Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED };

    /**
     * Full saturation and value at hue 0, used for the gradient colors until the first touch.
     */
    private float[] initialHsv = { 0, 1, 1 };
    private float[] hsv = new float[3];

    /**
     * Set by the first touch event; from then on the gradients follow hsv instead of initialHsv.
     */
    private boolean modified = false;

    private HSVChangeListener onHSVChange;

    public HSVSelectorView(Context context) {
        super(context);
    }

    public HSVSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return Color.HSVToColor(this.hsv);
    }

    public void setColor(int color) {
        this.alpha = Color.alpha(color);
        Color.colorToHSV(color, this.hsv);
        invalidate();
    }

    public void setOnHSVChangeListener(HSVChangeListener onHSVChange) {
        this.onHSVChange = onHSVChange;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawHSArea(canvas);
        drawVArea(canvas);
    }

    private void drawHSArea(Canvas canvas) {
        float[] currentHsv = this.modified ? this.hsv : this.initialHsv;

        float hsAreaWidthPixel = toPixel(getHSAreaWidthDip());
        int length = this.hueGradientColorsMaster.length;
        int[] hueGradientColors = new int[length];
        for (int i = 0; i < length; i++) {
            // Each hue stop keeps its hue and saturation (the -1 arguments) but takes the current
            // value, so a lower value darkens the whole field.
            hueGradientColors[i] = mixColor(this.hueGradientColorsMaster[i],
                    this.alpha, -1, -1, currentHsv[2]);
        }

        RectF hsArea = culcHSArea();
        LinearGradient hueGradient = new LinearGradient(hsArea.left, 0, hsArea.right,
                0, hueGradientColors, null, Shader.TileMode.CLAMP);
        LinearGradient saturationGradient = new LinearGradient(0, hsArea.top, 0,
                hsArea.bottom, Color.BLACK, Color.WHITE, Shader.TileMode.CLAMP);
        // SCREEN with the black-to-white vertical gradient leaves pure hue at the top and white at
        // the bottom, matching saturation 1 at the top and 0 at the bottom.
        ComposeShader compositeGradient = new ComposeShader(hueGradient,
                saturationGradient, PorterDuff.Mode.SCREEN);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(compositeGradient);
        canvas.drawRect(hsArea.left, hsArea.top, hsArea.right, hsArea.bottom,
                paint);

        // border
        Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
        frame.setStyle(Paint.Style.STROKE);
        frame.setDither(true);
        frame.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        frame.setColor(Color.HSVToColor(new float[] { 0, 0, currentHsv[2] }));
        canvas.drawRect(hsArea.left, hsArea.top, hsArea.right, hsArea.bottom,
                frame);

        // selection circle
        float hsAreaX = hsArea.left + this.hsv[0] * (hsAreaWidthPixel / 360.0f);
        // The field is square, so its width also serves as its height; e.g. width 400 px, hue 180
        // and saturation 0.25 give x = left + 200 and y = top + 300.
        float hsAreaY = hsArea.top + (1 - this.hsv[1]) * (hsAreaWidthPixel / 1.0f);
        float selectionCirclePixel = toPixel(SELECTION_CIRCLE_RADUIS_DIP);
        float selectionStrokePixel = toPixel(SELECTION_STROKE_WIDTH_DIP);

        Paint inner = new Paint(Paint.ANTI_ALIAS_FLAG);
        inner.setColor(Color.WHITE);
        inner.setStyle(Paint.Style.STROKE);
        inner.setStrokeWidth(selectionStrokePixel);
        canvas.drawCircle(hsAreaX, hsAreaY, selectionCirclePixel, inner);
        // A white ring with a black ring one pixel inside keeps the marker visible on both light
        // and dark parts of the field.
        Paint outer = new Paint(Paint.ANTI_ALIAS_FLAG);
        outer.setColor(Color.BLACK);
        outer.setStyle(Paint.Style.STROKE);
        outer.setStrokeWidth(selectionStrokePixel);
        canvas.drawCircle(hsAreaX, hsAreaY, selectionCirclePixel - 1, outer);
    }

    private RectF culcHSArea() {
        float width = toPixel(getHSAreaWidthDip());
        // Inset by the larger of the circle radius (5 dip) and half the value marker height (4
        // dip), so a marker on the top or left edge fits inside the view.
        float padding = toPixel(Math.max(SELECTION_CIRCLE_RADUIS_DIP,
                SELECTION_RECT_HEIGHT_DIP / 2));
        return new RectF(getPaddingLeft() + padding, getPaddingTop() + padding,
                getPaddingLeft() + padding + width, getPaddingTop() + padding
                        + width);
    }

    private void drawVArea(Canvas canvas) {
        float[] currentHsv = this.modified ? this.hsv : this.initialHsv;

        float valueBarWidthPixel = toPixel(VALUE_BAR_WIDTH_DIP);
        float hsAreaWidthPixel = toPixel(getHSAreaWidthDip());
        int[] gradient = new int[2];
        // The top stop gets value argument 100 and the bottom stop 0, both with the current hue
        // and saturation, so the bar darkens toward black at the bottom.
        gradient[0] = mixColor(this.getColor(), this.alpha, currentHsv[0],
                currentHsv[1], 100);
        gradient[1] = mixColor(this.getColor(), this.alpha, currentHsv[0],
                currentHsv[1], 0);

        LinearGradient valueGradient = new LinearGradient(0, 0, 0,
                hsAreaWidthPixel, gradient, null, Shader.TileMode.CLAMP);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(valueGradient);
        RectF vArea = culcVArea();
        canvas.drawRect(vArea.left, vArea.top, vArea.right, vArea.bottom, paint);

        // selection rectangle
        float selectionRectWidthPixel = toPixel(SELECTION_RECT_WIDTH_DIP);
        float selectionRectHeightPixel = toPixel(SELECTION_RECT_HEIGHT_DIP);
        float selectionRectRoundPixcel = toPixel(SELECTION_RECT_ROUND_DIP);
        // Value 1 sits at the top of the bar and 0 at the bottom; e.g. value 0.75 on a 400 px bar
        // puts the marker centre 100 px below its top.
        float vAreaY = (1 - this.hsv[2]) * hsAreaWidthPixel / 1.0f
                + vArea.top;
        // The 45 dip marker is wider than the 40 dip bar, so it is shifted left by half the
        // difference to overhang 2.5 dip on each side.
        float vareaLeft = vArea.left
                - (selectionRectWidthPixel - valueBarWidthPixel) / 2.0f;
        float vareaTop = vAreaY - selectionRectHeightPixel / 2.0f;
        float vareaRight = selectionRectWidthPixel + vareaLeft;
        float vareaBottom = selectionRectHeightPixel + vareaTop;
        float selectionStrokePixel = toPixel(SELECTION_STROKE_WIDTH_DIP);

        Paint inner = new Paint(Paint.ANTI_ALIAS_FLAG);
        inner.setColor(Color.WHITE);
        inner.setStyle(Paint.Style.STROKE);
        inner.setStrokeWidth(selectionStrokePixel);
        canvas.drawRoundRect(new RectF(vareaLeft, vareaTop, vareaRight,
                vareaBottom), selectionRectRoundPixcel, selectionRectRoundPixcel,
                inner);
        Paint outer = new Paint(Paint.ANTI_ALIAS_FLAG);
        outer.setColor(Color.BLACK);
        outer.setStyle(Paint.Style.STROKE);
        outer.setStrokeWidth(selectionStrokePixel);
        canvas.drawRoundRect(new RectF(vareaLeft - 1, vareaTop - 1,
                vareaRight + 1, vareaBottom + 1), selectionRectRoundPixcel,
                selectionRectRoundPixcel, outer);
    }

    private RectF culcVArea() {
        float verticalPadding = toPixel(Math.max(SELECTION_CIRCLE_RADUIS_DIP,
                SELECTION_RECT_HEIGHT_DIP / 2));
        float horizontalPadding = toPixel(SELECTION_CIRCLE_RADUIS_DIP);
        float valueBarWidthPixel = toPixel(VALUE_BAR_WIDTH_DIP);
        float hsAreaWidthPixel = toPixel(getHSAreaWidthDip());
        float contentsGapPixel = toPixel(CONTENTS_GAP_DIP);

        float vareaLeft = getPaddingLeft() + horizontalPadding + hsAreaWidthPixel + contentsGapPixel;
        float vareaTop = getPaddingTop() + verticalPadding;
        float vareaRight = vareaLeft + valueBarWidthPixel;
        // Same top and height as the hue-saturation field, so both controls line up.
        float vareaBottom = vareaTop + hsAreaWidthPixel;
        return new RectF(vareaLeft, vareaTop, vareaRight, vareaBottom);
    }

    private int mixColor(int color, int alpha, float h, float s, float v) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // A negative h, s or v keeps that component from color; e.g. YELLOW with v 0.5 keeps hue
        // 60 and saturation 1 and halves the brightness.
        if (h >= 0) {
            hsv[0] = h;
        }
        if (s >= 0) {
            hsv[1] = s;
        }
        if (v >= 0) {
            hsv[2] = v;
        }
        int newColor = Color.HSVToColor(hsv);
        // Alpha 0 counts as not set and returns the opaque HSVToColor result, so a fully
        // transparent color cannot come out of here.
        if (alpha > 0) {
            return Color.argb(alpha, Color.red(newColor), Color.green(newColor),
                    Color.blue(newColor));
        } else {
            return newColor;
        }
    }

    private int getHSAreaWidthDip() {
        // Fits the field into 300 dip after the paddings, gap, value bar, circle radius and two
        // stroke widths; with zero padding 300 - 50 - 5 - 2 = 243.
        return WIDTH_DIP
                - (getPaddingLeft() + CONTENTS_GAP_DIP + VALUE_BAR_WIDTH_DIP
                        + getPaddingRight())
                - SELECTION_CIRCLE_RADUIS_DIP - SELECTION_STROKE_WIDTH_DIP * 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the gesture's later events coming; only down and
        // move change the selection, and lifting the finger is ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                handleMotion(event);
                break;
        }
        return true;
    }

    private void handleMotion(MotionEvent event) {
        RectF hsArea = culcHSArea();
        RectF vArea = culcVArea();
        if (hsArea.contains(event.getX(), event.getY())) {
            if (!this.modified && this.hsv[2] == 0) {
                // a zero value would keep the chosen hue and saturation invisible
                this.hsv[2] = 1;
            }
            // RectF.contains excludes the right and bottom edges, so hue stays below 360 and
            // saturation above 0; e.g. on a 400 px field, a touch 100 px right and 100 px down
            // gives hue 90 and saturation 0.75.
            this.hsv[0] = (event.getX() - hsArea.left) * 360
                    / (hsArea.right - hsArea.left);
            this.hsv[1] = 1 - (event.getY() - hsArea.top) * 1
                    / (hsArea.bottom - hsArea.top);
            invalidate();
            if (this.onHSVChange != null) {
                this.onHSVChange.onHSVChange(this.hsv[0], this.hsv[1], this.hsv[2]);
            }
        } else if (vArea.contains(event.getX(), event.getY())) {
            this.hsv[2] = 1 - (event.getY() - vArea.top) * 1
                    / (vArea.bottom - vArea.top);
            invalidate();
            if (this.onHSVChange != null) {
                this.onHSVChange.onHSVChange(this.hsv[0], this.hsv[1], this.hsv[2]);
            }
        }
        // Set even when the touch hits neither area.
        this.modified = true;
    }

    @Override
    protected float claimedWidth() {
        return toPixel(WIDTH_DIP);
    }

    @Override
    protected float claimedHeight() {
        // Adds room for the larger of the circle diameter (10 dip) and the value marker height (8
        // dip); with zero padding 243 + 10 = 253 dip.
        int height = getHSAreaWidthDip()
                + Math.max(SELECTION_CIRCLE_RADUIS_DIP * 2,
                        SELECTION_RECT_HEIGHT_DIP);
        return toPixel(height);
    }

}
