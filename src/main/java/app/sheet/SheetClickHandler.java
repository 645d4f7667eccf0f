/*
 * Accessibility action that moves a bottom sheet to the state fixed at construction. perform
 * ignores its view and arguments and always reports the action as handled.
 */
package app.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public final class SheetClickHandler implements AccessibilityViewCommand {
    public final BottomSheetBehavior behavior;
    /**
     * Passed unchanged to setState on every perform.
     */
    public final int targetState;

    public SheetClickHandler(BottomSheetBehavior behavior, int targetState) {
        this.behavior = behavior;
        this.targetState = targetState;
    }

    @Override // androidx.core.view.accessibility.AccessibilityViewCommand
    public final boolean perform(View view, CommandArguments arguments) {
        this.behavior.setState(this.targetState);
        return true;
    }
}
