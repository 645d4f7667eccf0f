/*
 * Applies window insets to a bottom sheet view's padding and records inset sizes on the behavior.
 * The behavior's flags n, o and p decide whether the bottom, left and right padding become the
 * initial padding plus the matching inset. Top padding is never changed, and the insets are
 * returned unchanged.
 */
package app.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.o_2;

import insets.WindowInsetsWrapper;

public final class SheetInsetsListener implements o_2.b_2 {
    public final BottomSheetBehavior behavior;
    public final boolean extendsBottom;

    public SheetInsetsListener(BottomSheetBehavior behavior, boolean extendsBottom) {
        this.behavior = behavior;
        this.extendsBottom = extendsBottom;
    }

    @Override // com.google.android.material.internal.o_2.b_2
    public final WindowInsetsWrapper a(View view, WindowInsetsWrapper insets, o_2.c_2 initialPadding) {
        BottomSheetBehavior bottomSheetBehavior = this.behavior;
        bottomSheetBehavior.s = insets.getInsetTop();
        boolean isRtl = o_2.d(view);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        if (bottomSheetBehavior.n) {
            bottomSheetBehavior.r = insets.getInsetBottom();
            paddingBottom = initialPadding.d + bottomSheetBehavior.r;
        }
        if (bottomSheetBehavior.o) {
            // When o_2.d(view) is true, initialPadding.c is used for the left side and a for the
            // right. Example: a=8, c=16, left inset 24 and d false give a left padding of 32.
            paddingLeft = (isRtl ? initialPadding.c : initialPadding.a) + insets.getInsetLeft();
        }
        if (bottomSheetBehavior.p) {
            paddingRight = (isRtl ? initialPadding.a : initialPadding.c) + insets.getInsetRight();
        }
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        if (this.extendsBottom) {
            bottomSheetBehavior.l = insets.impl.getGestureInsets().bottom;
        }
        // J runs only when the bottom inset or the gesture inset was recorded above.
        if (bottomSheetBehavior.n || this.extendsBottom) {
            bottomSheetBehavior.J();
        }
        return insets;
    }
}
