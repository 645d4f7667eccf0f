package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public final class InspectionCategoryTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Keep the parent from intercepting touches meant for this view
        ViewParent parent = view.getParent();
        parent.requestDisallowInterceptTouchEvent(true);
        // Returning false leaves the touch to the view itself; only the parent's interception is
        // blocked.
        return false;
    }
}
