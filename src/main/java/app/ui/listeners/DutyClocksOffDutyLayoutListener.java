/*
 * Sizes the off-duty screen's three clocks once, from the view's laid-out height. It stores that
 * height in clockMode and asks DutyClockLayout for a scale from the height, whether both pc clocks
 * are shown, landscape orientation and the fragment's short class name. A positive scale becomes
 * each clock's square size.
 */
package app.ui.listeners;

import android.content.res.Configuration;
import android.view.View;

import app.device.filter.DutyClockLayout;
import com.milafen.kmb.fragments.DutyClocksOffDutyFrag;

public final class DutyClocksOffDutyLayoutListener implements View.OnLayoutChangeListener {
    public final DutyClocksOffDutyFrag frag;

    public DutyClocksOffDutyLayoutListener(DutyClocksOffDutyFrag frag) {
        this.frag = frag;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // pendingRefresh is set at the end of the first pass even when no size was applied, so
        // later layout passes return here.
        if (frag.pendingRefresh) {
            return;
        }

        frag.clockMode = bottom - top;
        boolean complete = frag.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isBothClocks = frag.showHoursClock && frag.showDistanceClock;
        // Strips the fragments package prefix, e.g. DutyClocksOffDutyFrag itself yields
        // "DutyClocksOffDutyFrag".
        String ssFragment = frag.getClass().getCanonicalName().replace("com.milafen.kmb.fragments.", "");
        int newScale = DutyClockLayout.scaleByFragment(frag.clockMode, isBothClocks, complete, ssFragment);
        // A scale of zero or below leaves the clocks unchanged.
        if (newScale > 0) {
            DutyClockLayout.setSquareSize(frag.dailyOffDutyClock, newScale);
            DutyClockLayout.setSquareSize(frag.pcLimitHourClock, newScale);
            DutyClockLayout.setSquareSize(frag.pcLimitDistanceClock, newScale);
        }

        frag.pendingRefresh = true;
    }
}
