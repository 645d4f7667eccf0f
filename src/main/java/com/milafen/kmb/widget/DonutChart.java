/*
 * Draws a ring chart by painting a list of arcs in insertion order onto one square box, which
 * onSizeChanged centers in the view; each arc has its own stroke width and color. After
 * construction and after clear(), a full-circle background ring is the first arc, so slices added
 * later paint over it.
 */
package com.milafen.kmb.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DonutChart extends View {
    /**
     * Every arc shares this box, which stays all zero until the first onSizeChanged, so nothing
     * visible is drawn before layout.
     */
    private RectF _rect = new RectF();
    private List<Arc> _arcs = new ArrayList();
    private int _defaultSliceColor;
    private int _backgroundRingColor;
    private float _defaultStrokeWidth;

    public DonutChart(Context context) {
        super(context);
        this._defaultSliceColor = this.getResources().getColor(R.color.kmb_donut_chart_default_slice);
        this._backgroundRingColor = this.getResources().getColor(R.color.kmb_donut_chart_default_background_ring);
        this._defaultStrokeWidth = this.getResources().getDimension(R.dimen.kmb_donut_chart_default_stroke_width);
        this.addArc(0.0F, 360.0F, this._backgroundRingColor);
    }

    public DonutChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DonutChart, 0, 0);

        try {
            // An attribute missing from the XML falls back to the same resource default the
            // one-argument constructor uses.
            this._defaultSliceColor = array.getColor(R.styleable.DonutChart_defaultSliceColor, this.getResources().getColor(R.color.kmb_donut_chart_default_slice));
            this._backgroundRingColor = array.getColor(R.styleable.DonutChart_backgroundRingColor, this.getResources().getColor(R.color.kmb_donut_chart_default_background_ring));
            this._defaultStrokeWidth = array.getDimension(R.styleable.DonutChart_defaultStrokeWidth, this.getResources().getDimension(R.dimen.kmb_donut_chart_default_stroke_width));
            this.addArc(0.0F, 360.0F, this._backgroundRingColor);
        } finally {
            // The typed array is recycled even if reading an attribute throws.
            array.recycle();
        }

    }

    /**
     * Each overload appends an arc and invalidates so the view redraws; angles are in degrees as
     * Canvas.drawArc takes them, with 0 at three o'clock and a positive sweep running clockwise.
     */
    public void addArc(float startAngle, float sweepAngle, float width, int color) {
        this._arcs.add(new DonutChart.Arc(startAngle, sweepAngle, width, color));
        this.invalidate();
    }

    public void addArc(float startAngle, float sweepAngle, float width) {
        this._arcs.add(new DonutChart.Arc(startAngle, sweepAngle, width, _defaultSliceColor));
        this.invalidate();
    }

    public void addArc(float startAngle, float sweepAngle, int color) {
        this._arcs.add(new DonutChart.Arc(startAngle, sweepAngle, _defaultStrokeWidth, color));
        this.invalidate();
    }

    public void addArc(float startAngle, float sweepAngle) {
        this._arcs.add(new DonutChart.Arc(startAngle, sweepAngle, _defaultStrokeWidth, _defaultSliceColor));
        this.invalidate();
    }

    /**
     * Clearing also drops the background ring, so it is added back, and that addArc call triggers
     * the redraw.
     */
    public void clear() {
        this._arcs.clear();
        this.addArc(0.0F, 360.0F, this._backgroundRingColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Iterator<Arc> iterator = this._arcs.iterator();

        while(iterator.hasNext()) {
            DonutChart.Arc _arc = iterator.next();
            // With useCenter false and a stroke paint, each arc is an open band along the box
            // outline, not a wedge.
            canvas.drawArc(this._rect, _arc.startAngle, _arc.sweepAngle, false, _arc.paint);
        }

    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The side is the shorter dimension less twice the stroke width plus one, leaving room for
        // the stroke, which straddles the outline. Example: a 200x100 view with stroke 10 and no
        // padding gives side 79, margins 60 and 10, and a box from 60,10 to 139,89.
        int smallestDimension = Math.min(width, height) - Math.round(this._defaultStrokeWidth * (float)2 + (float)1);
        int horizontalMargin = (width - smallestDimension) / 2;
        int verticalMargin = (height - smallestDimension) / 2;
        // Padding shrinks the box, then offsetTo moves its top-left corner so it sits centered,
        // shifted by the left and top padding.
        this._rect.set((float)this.getPaddingLeft(), (float)this.getPaddingTop(), (float)(smallestDimension - this.getPaddingRight()), (float)(smallestDimension - this.getPaddingBottom()));
        this._rect.offsetTo((float)(this.getPaddingLeft() + horizontalMargin), (float)(this.getPaddingTop() + verticalMargin));
    }

    public static final class Arc {
        public final float startAngle;
        public final float sweepAngle;
        public final Paint paint;

        public Arc(float startAngle, float sweepAngle, float strokeWidth, int color) {
            this.paint = new Paint();
            this.startAngle = startAngle;
            this.sweepAngle = sweepAngle;
            this.paint.setStrokeWidth(strokeWidth);
            this.paint.setColor(color);
            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.STROKE);
        }
    }
}
