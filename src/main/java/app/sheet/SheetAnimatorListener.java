/*
 * Forwards each frame of a ValueAnimator to the slide listener held in the bottom sheet behavior's
 * field i, passing the animated value as a float. Frames are dropped while no listener is set.
 */
package app.sheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import slide.SlideListener;

public final class SheetAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final BottomSheetBehavior behavior;

    public SheetAnimatorListener(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        SlideListener slideListener = this.behavior.i;
        if (slideListener != null) {
            slideListener.onSlide(floatValue);
        }
    }
}
