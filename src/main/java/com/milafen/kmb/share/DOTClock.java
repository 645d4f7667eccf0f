/*
 * Draws a ring gauge: setPercentage or setNotApplicable stores the state and calls invalidate, and
 * onDraw paints from those fields. The paints and bounds are reused on every draw, with the stroke
 * width recomputed from the current size.
 */
package com.milafen.kmb.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the share of a limit used (0..100 %). With the limit check on, the part
 * past the limit is drawn red. A clock that does not apply is a plain ring in the given color.
 */
public class DOTClock extends View {
    public double percentUsed;
    public boolean limitEnabled;
    public double limit;
    public boolean notApplicable;
    public int notApplicableColor = Color.GRAY;

    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint usedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();

    public DOTClock(Context context) {
        this(context, null);
    }

    public DOTClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.LTGRAY);
        usedPaint.setStyle(Paint.Style.STROKE);
    }

    public void setPercentage(double percentUsed, boolean limitEnabled, double limit) {
        // Only percentUsed is clamped to 0..100; limit is stored as given.
        this.percentUsed = Math.max(0, Math.min(100, percentUsed));
        this.limitEnabled = limitEnabled;
        this.limit = limit;
        this.notApplicable = false;
        invalidate();
    }

    public void setNotApplicable(int color) {
        this.notApplicable = true;
        this.notApplicableColor = color;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is an eighth of the shorter side, and the arc rectangle is inset by half a
        // stroke so the ring stays inside the view. For a 200x100 view, the stroke is 12.5, left
        // is 56.25, top is 6.25, and the rectangle is 87.5 square.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 8f;
        ringPaint.setStrokeWidth(stroke);
        usedPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        bounds.set(left, top, left + size - stroke, top + size - stroke);
        if (notApplicable) {
            ringPaint.setColor(notApplicableColor);
            canvas.drawArc(bounds, 0, 360, false, ringPaint);
            return;
        }
        // This reset is needed because the not-applicable branch changes ringPaint's color.
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        double withinLimit = limitEnabled ? Math.min(percentUsed, limit) : percentUsed;
        usedPaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        // Each percent is 3.6 degrees, starting at the top (-90) and running clockwise, so 50 %
        // sweeps 180.
        canvas.drawArc(bounds, -90, (float) (withinLimit * 3.6), false, usedPaint);
        if (limitEnabled && percentUsed > limit) {
            usedPaint.setColor(Color.RED);
            // The red arc starts where the green one ends. With 80 % used and a limit of 60, green
            // sweeps 216, and red starts at 126 and sweeps 72.
            canvas.drawArc(bounds, (float) (-90 + limit * 3.6), (float) ((percentUsed - limit) * 3.6), false, usedPaint);
        }
    }
}
