/*
 * Draws a tooltip bubble: a shape with an arrow on its bottom edge, painted by the superclass,
 * with one line of centered text on top. A layout listener on an anchor view records the anchor's
 * screen x position and the window's visible display frame. getArrowOffsetX uses both to slide the
 * bubble back inside that frame, and createArrowShape moves the arrow by the opposite amount.
 * onBoundsChange rebuilds the shape whenever the bounds change, and draw applies scale, pivot,
 * slide and fade before painting shape and text.
 */
package material.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;

import com.google.android.material.internal.TextDrawableHelper;

import resources.TextAppearance;

import shape.AbsoluteCornerSize;
import shape.ArrowEdgeTreatment;
import shape.ShapeAppearanceModel;
import shape.SlideListener;

public final class TooltipDrawable extends SlideListener
        implements TextDrawableHelper.TextDrawableDelegate {

    /**
     * Reused buffer filled on each draw to compute the text baseline, so drawing needs no new
     * metrics object.
     */
    public final Paint.FontMetrics fontMetrics;
    public final TextDrawableHelper textDrawableHelper;
    public final View.OnLayoutChangeListener layoutListener;
    public final Rect displayFrame;
    public final Context context;

    public float scaleX;
    public float scaleY;
    public float fadeAlpha;
    public float pivotYFraction;
    public int padding;
    public int minWidth;
    public int minHeight;
    public int arrowSize;
    public int edgePadding;
    public int anchorX;

    public CharSequence text;

    public TooltipDrawable(Context context, int defStyleAttr) {
        super(context, null, 0, defStyleAttr);

        this.fontMetrics = new Paint.FontMetrics();

        this.textDrawableHelper = new TextDrawableHelper(this);
        // The listener reads the displayFrame field when it fires, not when it is built, so
        // assigning that field a few lines later is fine. It only updates fields and does not
        // redraw.
        this.layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View v,
                    int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int[] anchorTempLocation = new int[2];
                v.getLocationOnScreen(anchorTempLocation);
                anchorX = anchorTempLocation[0];
                v.getWindowVisibleDisplayFrame(displayFrame);
            }
        };

        this.displayFrame = new Rect();
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.pivotYFraction = 0.5f;
        this.fadeAlpha = 1.0f;

        this.context = context;

        // Display density lets the paint size text for the screen. Center alignment makes the x
        // passed to drawText the middle of the text.
        textDrawableHelper.textPaint.density = context.getResources().getDisplayMetrics().density;
        textDrawableHelper.textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        // Calculates the translation amounts for the arrow.
        float arrowOffset = getArrowOffsetX();
        // Lifts the drawing by the length of an arrow diagonal minus its side: with arrowSize 10
        // this is -(14.14 - 10) = -4.14 px.
        float translationY = (float) -(Math.sqrt(2.0f) * arrowSize - arrowSize);

        // Draw the shadow and container shape.
        canvas.scale(
                scaleX,
                scaleY,
                getBounds().left + getBounds().width() * 0.5f,
                getBounds().top + getBounds().height() * pivotYFraction);

        // The scale above pivots around the horizontal center and at pivotYFraction of the height;
        // top 0, height 40 and fraction 1.0 put the pivot at y 40. The translate comes after the
        // scale, so the slide is in scaled units: at scaleX 0.5 an arrowOffset of -36 moves the
        // bubble 18 px.
        canvas.translate(arrowOffset, translationY);
        // The shape is painted inside the same save as the text, so both share one transform.
        super.draw(canvas);

        // Draw the text.
        if (text != null) {
            Rect bounds = getBounds();
            float centerY = bounds.centerY();
            textDrawableHelper.textPaint.getFontMetrics(fontMetrics);
            // Subtracting the midpoint of ascent and descent centers the glyph box on centerY:
            // ascent -20 and descent 6 give a baseline of centerY + 7.
            int baseline =
                    (int) (centerY - ((fontMetrics.descent + fontMetrics.ascent) / 2.0f));

            // The text appearance is reapplied on every draw with the current drawable state, then
            // fadeAlpha sets the opacity: 0.5 gives (int) 127.5 = 127. Without a text appearance
            // the paint keeps whatever alpha it already had.
            if (textDrawableHelper.textAppearance != null) {
                textDrawableHelper.textPaint.drawableState = getState();
                TextAppearance textAppearance = textDrawableHelper.textAppearance;
                textAppearance.updateDrawState(
                        context,
                        textDrawableHelper.textPaint,
                        textDrawableHelper.fontCallback);

                TextPaint textPaint = textDrawableHelper.textPaint;
                textPaint.setAlpha((int) (255 * fadeAlpha));
            }

            CharSequence textToDraw = text;
            canvas.drawText(
                    textToDraw,
                    0,
                    textToDraw.length(),
                    bounds.centerX(),
                    baseline,
                    textDrawableHelper.textPaint);
        }

        canvas.restore();
    }

    @Override
    public void onTextSizeChange() {
        // Redraws so the text is painted at its new size.
        invalidateSelf();
    }

    @Override
    public boolean onStateChange(int[] state) {
        return super.onStateChange(state);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // The arrow offset is clamped by the width, so the bottom edge is rebuilt from the new
        // bounds each time. The other edges are copied from the current model.
        ShapeAppearanceModel model = drawableState.shapeAppearanceModel;
        ShapeAppearanceModel.Builder builder = new ShapeAppearanceModel.Builder(model);
        builder.bottomEdge = createArrowShape();

        setShapeAppearanceModel(new ShapeAppearanceModel(builder));
    }

    public float getArrowOffsetX() {
        int horizontalShift = 0;
        // Works in int pixels. A right overshoot gives a negative shift: frame right 1080, bounds
        // right 200, anchorX 900 and edgePadding 16 give 1080 - 200 - 900 - 16 = -36. Otherwise a
        // left overshoot gives a positive shift, and when neither applies the result is 0.
        if (displayFrame.right - getBounds().right - anchorX - edgePadding < 0) {
            horizontalShift =
                    displayFrame.right - getBounds().right - anchorX - edgePadding;
        } else if (displayFrame.left - getBounds().left - anchorX + edgePadding > 0) {
            horizontalShift =
                    displayFrame.left - getBounds().left - anchorX + edgePadding;
        }

        return horizontalShift;
    }

    public ArrowEdgeTreatment createArrowShape() {
        // The arrow moves opposite to the bubble, so the slide in draw cancels out for the arrow
        // itself. It is clamped to half the width left after the arrow's diagonal: width 200 and
        // arrowSize 10 give ±92.93, so the earlier -36 becomes an arrow offset of 36.
        float arrowOffsetX = -getArrowOffsetX();
        float maxArrowOffsetX =
                (float) (getBounds().width() - Math.sqrt(2.0) * arrowSize) / 2.0f;
        arrowOffsetX = Math.max(arrowOffsetX, -maxArrowOffsetX);
        arrowOffsetX = Math.min(arrowOffsetX, maxArrowOffsetX);

        return new ArrowEdgeTreatment(new AbsoluteCornerSize(arrowSize), arrowOffsetX);
    }

    @Override
    public int getIntrinsicWidth() {
        // Padding on both sides plus the measured text: padding 16 and 100 px of text give 132,
        // which is raised to minWidth if smaller.
        float width = padding * 2;
        CharSequence textToDraw = text;
        width +=
                textToDraw == null ? 0 : textDrawableHelper.getTextWidth(textToDraw.toString());

        return (int) Math.max(width, minWidth);
    }

    @Override
    public int getIntrinsicHeight() {
        // Height is the text size alone, raised to minHeight: a text size of 14 with minHeight 32
        // gives 32.
        float height = textDrawableHelper.textPaint.getTextSize();
        return (int) Math.max(height, minHeight);
    }
}
