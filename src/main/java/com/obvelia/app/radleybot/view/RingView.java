/*
 * Draws a circular gauge centred in the view. setProgress clamps the percent and setUnit stores
 * the text, and both request a redraw. onDraw sizes the stroke, the ring and both texts from the
 * view's smaller side.
 */
package com.obvelia.app.radleybot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top to a percent, with a value and its unit in the middle.
 */
public class RingView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One rectangle is reused on every draw, so onDraw allocates nothing.
     */
    private final RectF bounds = new RectF();
    private int percent = 0;
    private int value = 0;
    private String unit = "";

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.DKGRAY);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    /** Fills the ring to percent (0..100) and shows value. */
    public void setProgress(int percent, int value) {
        // Out-of-range input is clamped: 150 draws as 100, and -5 as 0.
        this.percent = Math.max(0, Math.min(100, percent));
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller side keeps the ring circular. The stroke is a twelfth of it.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        trackPaint.setStrokeWidth(stroke);
        fillPaint.setStrokeWidth(stroke);
        // The stroke is centred on the arc's path, so the oval is inset by half a stroke to keep
        // the ring inside the view. For a 240x120 view: size 120, stroke 10, oval from (65, 5) to
        // (175, 115).
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        bounds.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // -90 degrees is the top. The sweep runs clockwise, so 25 percent fills 90 degrees.
        canvas.drawArc(bounds, -90, 360f * percent / 100, false, fillPaint);
        textPaint.setTextSize(size / 4);
        // The text baseline sits at the centre, so the value's digits stand just above it. The
        // unit sits a sixth of the size lower.
        canvas.drawText(String.valueOf(value), getWidth() / 2f, getHeight() / 2f, textPaint);
        textPaint.setTextSize(size / 10);
        canvas.drawText(unit, getWidth() / 2f, getHeight() / 2f + size / 6, textPaint);
    }
}
