/*
 * Forwards touches that land outside a dialog's content view to the dialog as outside touches, and
 * leaves touches inside the content unhandled. The constructor captures the left and top insets
 * and the window touch slop once. onTouch rebuilds the content rectangle on every event from the
 * current layout, shifted by those insets.
 */
package app.dialog.touch;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class DialogOutsideTouchListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int insetLeft;
    public final int insetTop;
    public final int touchSlop;

    public DialogOutsideTouchListener(Dialog dialog, Rect inset) {
        this.dialog = dialog;
        this.insetLeft = inset.left;
        this.insetTop = inset.top;
        // Scaled window touch slop in pixels for the dialog's context; only the rewrite for API
        // levels below 28 uses it.
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        View contentView = view.findViewById(android.R.id.content);
        // Width and height are added after the inset shift, so the insets move the rectangle
        // without resizing it; e.g. left 0, inset 16 and width 300 give 16 to 316.
        int contentLeft = contentView.getLeft() + this.insetLeft;
        int contentRight = contentLeft + contentView.getWidth();
        int contentTop = contentView.getTop() + this.insetTop;
        int contentBottom = contentTop + contentView.getHeight();
        RectF contentFrame = new RectF(contentLeft, contentTop, contentRight, contentBottom);
        // Returning false lets the touched view handle touches that fall inside the content.
        if (contentFrame.contains(event.getX(), event.getY())) {
            return false;
        } else {
            // Touch outside the content: hand it to the dialog as an outside touch
            MotionEvent outsideEvent = MotionEvent.obtain(event);
            // Action 1 is MotionEvent.ACTION_UP; on the copy it becomes 4, ACTION_OUTSIDE, and the
            // original event is left as it was.
            if (event.getAction() == 1) {
                outsideEvent.setAction(4);
            }

            // Below API 28 the copy becomes a down event at (-slop-1, -slop-1), one pixel past the
            // slop beyond the top-left corner; e.g. slop 8 gives (-9, -9).
            if (Build.VERSION.SDK_INT < 28) {
                outsideEvent.setAction(0);
                int slop = this.touchSlop;
                outsideEvent.setLocation(-slop - 1, -slop - 1);
            }

            // performClick runs before the dialog sees the event, and the dialog's result becomes
            // this listener's return value.
            view.performClick();
            return this.dialog.onTouchEvent(outsideEvent);
        }
    }
}
