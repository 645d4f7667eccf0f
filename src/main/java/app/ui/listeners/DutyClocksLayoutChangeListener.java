/*
 * Sizes the five duty clocks of the on-duty screen from the height of the view it listens to. On
 * the first layout pass it stores the height, works out a square size for this fragment and
 * orientation, and applies it to every clock. The pendingRefresh flag then stops later layout
 * changes from resizing them.
 */
package app.ui.listeners;

import android.content.res.Configuration;
import android.view.View;

import com.milafen.kmb.fragments.DutyClocksOnDutyFrag;
import app.device.filter.DutyClockLayout;

public final class DutyClocksLayoutChangeListener implements View.OnLayoutChangeListener {

    public final DutyClocksOnDutyFrag fragment;

    public DutyClocksLayoutChangeListener(DutyClocksOnDutyFrag fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(
            View v,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom) {
        final DutyClocksOnDutyFrag frag = this.fragment;
        // Size the clocks only once, from the first measured height
        if (!frag.pendingRefresh) {
            // Height in pixels from the new bounds; e.g. top 100 and bottom 900 store 800 in
            // clockMode.
            frag.clockMode = bottom - top;
            int orientation = frag.getResources().getConfiguration().orientation;
            boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
            // The package prefix is stripped, so scaleByFragment receives the bare class name.
            String fragmentName =
                    frag.getClass().getCanonicalName()
                            .replace("com.milafen.kmb.fragments.", "");
            int scaledSize = DutyClockLayout.scaleByFragment(frag.clockMode, false, isLandscape, fragmentName);
            // A size of zero or less leaves the clocks at their current size.
            if (scaledSize > 0) {
                DutyClockLayout.setSquareSize(frag.drivingClock, scaledSize);
                DutyClockLayout.setSquareSize(frag.dailyDutyClock, scaledSize);
                DutyClockLayout.setSquareSize(frag.weeklyDutyClock, scaledSize);
                DutyClockLayout.setSquareSize(frag.weeklyElapsedClock, scaledSize);
                DutyClockLayout.setSquareSize(frag.workshiftElapsedClock, scaledSize);
            }

            // The flag is set whether or not a size was applied, so a non-positive result is not
            // retried on later layouts.
            frag.pendingRefresh = true;
        }
    }
}
