/*
 * Sizes the five duty clocks of the DOT clocks screen once, from the view's laid-out height. It
 * stores that height in pendingMode and asks DutyClockLayout for a scale from the height, whether
 * both pc clocks are visible, landscape orientation and the fragment's short class name. A
 * positive scale becomes the square size of every clock.
 */
package app.ui.listeners;

import android.content.res.Configuration;
import android.view.View;

import app.device.filter.DutyClockLayout;
import com.milafen.kmb.fragments.DOTClocksFrag;

public final class DotClocksLayoutListener implements View.OnLayoutChangeListener {
    public final DOTClocksFrag frag;

    public DotClocksLayoutListener(DOTClocksFrag frag) {
        this.frag = frag;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // unusedFlag is set at the end of the first pass even when no size was applied, so later
        // layout passes return here and never retry.
        if (frag.unusedFlag) {
            return;
        }

        // Height in pixels, e.g. top 0 and bottom 900 gives 900.
        frag.pendingMode = bottom - top;
        boolean complete = frag.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isBothClocks = frag.pcHoursVisible && frag.pcDistanceVisible;
        // Strips the fragments package prefix, so for DOTClocksFrag itself the key is
        // "DOTClocksFrag".
        String ssFragment = frag.getClass().getCanonicalName().replace("com.milafen.kmb.fragments.", "");
        int newScale = DutyClockLayout.scaleByFragment(frag.pendingMode, isBothClocks, complete, ssFragment);

        // A scale of zero or below leaves every clock at its current size.
        if (newScale > 0) {
            DutyClockLayout.setSquareSize(frag.drivingClock, newScale);
            DutyClockLayout.setSquareSize(frag.dailyDutyClock, newScale);
            DutyClockLayout.setSquareSize(frag.weeklyDutyClock, newScale);
            DutyClockLayout.setSquareSize(frag.pcLimitHourClock, newScale);
            DutyClockLayout.setSquareSize(frag.pcLimitDistanceClock, newScale);
        }

        frag.unusedFlag = true;
    }
}
