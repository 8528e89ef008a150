/*
 * Keeps the colour as HSV plus a separate alpha, so the hue survives when saturation or brightness
 * reach zero. onSizeChanged lays out the square above a bottom hue strip and builds the strip's
 * fixed gradient; onDraw rebuilds the square's shader for the current hue and draws the markers;
 * onTouchEvent writes hsv straight from touch coordinates and redraws.
 */
package com.privedex.view.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour chooser for ColorPickerDialog: a saturation/brightness square over a hue strip. A touch
 * in the square picks saturation (left to right) and brightness (top to bottom), a touch in the
 * strip picks the hue. getColor returns the colour shown by the markers.
 */
public class ColorPicker extends View {
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SQUARE = 1;
    private static final int TOUCH_HUE = 2;

    /**
     * Hue in degrees 0 to 360, saturation and value 0 to 1, the layout that Color.colorToHSV and
     * HSVToColor use.
     */
    private final float[] hsv = new float[]{0f, 0f, 0f};
    private int alpha = 255;
    private final RectF squareRect = new RectF();
    private final RectF hueRect = new RectF();
    private final Paint squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture, so a drag that leaves its area still
     * edits the same part.
     */
    private int touchTarget = TOUCH_NONE;

    public ColorPicker(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
        markerPaint.setColor(Color.WHITE);
        markerPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
        // Hardware-accelerated drawing on older Android versions ignores a shadow layer on shapes,
        // so the view draws in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setColor(int color) {
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (280 * density) : MeasureSpec.getSize(widthMeasureSpec);
        // Height is 60% of the width plus 60 dp, e.g. 300 px wide at density 1 asks for 240 px;
        // resolveSize then keeps within the parent's limit.
        int wanted = (int) (width * 0.6f + 60 * density);
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float pad = 16 * density;
        float hueHeight = 28 * density;
        hueRect.set(pad, h - pad - hueHeight, w - pad, h - pad);
        // max keeps the square's bottom from rising above its top; on a short view the square has
        // zero height, and onDraw and touch handling skip it.
        squareRect.set(pad, pad, w - pad, Math.max(pad, hueRect.top - pad));
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        // The last stop repeats the first, so the strip runs through all hues back to its starting
        // red.
        hues[6] = hues[0];
        huePaint.setShader(new LinearGradient(hueRect.left, 0, hueRect.right, 0, hues, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (squareRect.width() <= 0 || squareRect.height() <= 0) {
            return;
        }
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        // The square multiplies a top-to-bottom white-to-black gradient by a left-to-right
        // white-to-hue gradient: top left white, top right the pure hue, bottom black. It is
        // rebuilt on each draw because the hue may have changed.
        Shader value = new LinearGradient(0, squareRect.top, 0, squareRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(squareRect.left, 0, squareRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        squarePaint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(squareRect, squarePaint);
        canvas.drawRect(hueRect, huePaint);

        // Example: saturation 0.5 and value 0.25 in a 200 by 100 square put the marker 100 px from
        // its left and 75 px from its top.
        float x = squareRect.left + hsv[1] * squareRect.width();
        float y = squareRect.top + (1f - hsv[2]) * squareRect.height();
        canvas.drawCircle(x, y, 8 * density, markerPaint);
        float hx = hueRect.left + hsv[0] / 360f * hueRect.width();
        canvas.drawRect(hx - 3 * density, hueRect.top - 2 * density, hx + 3 * density, hueRect.bottom + 2 * density, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press from 8 dp above the strip downwards counts as the strip, widening its
                // touch area upwards.
                if (y >= hueRect.top - 8 * density && hueRect.width() > 0) {
                    touchTarget = TOUCH_HUE;
                } else if (squareRect.width() > 0 && squareRect.height() > 0) {
                    touchTarget = TOUCH_SQUARE;
                } else {
                    touchTarget = TOUCH_NONE;
                    // Returning false declines the gesture, so no move or up events follow.
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: the touch point itself is a pick
            case MotionEvent.ACTION_MOVE:
                if (touchTarget == TOUCH_HUE) {
                    // Positions past either end are clamped, so a drag beyond the strip stops at
                    // hue 0 or 360.
                    hsv[0] = 360f * clamp((x - hueRect.left) / hueRect.width());
                } else if (touchTarget == TOUCH_SQUARE) {
                    hsv[1] = clamp((x - squareRect.left) / squareRect.width());
                    hsv[2] = 1f - clamp((y - squareRect.top) / squareRect.height());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchTarget = TOUCH_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
