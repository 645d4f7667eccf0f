package app.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import viewaction.ViewClickHandler;

/**
 * Click action that hands a fixed state to behavior.A.
 */
public final class SheetClickHandler implements ViewClickHandler {
    public final BottomSheetBehavior behavior;
    public final int targetState;

    public SheetClickHandler(BottomSheetBehavior behavior, int targetState) {
        this.behavior = behavior;
        this.targetState = targetState;
    }

    @Override // viewaction.ViewClickHandler
    public final boolean perform(View view) {
        this.behavior.A(this.targetState);
        // The action always reports itself as handled.
        return true;
    }
}
