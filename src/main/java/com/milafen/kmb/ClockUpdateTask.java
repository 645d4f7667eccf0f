package com.milafen.kmb;

import com.milafen.kmb.fragments.DOTClocksFrag;
import com.milafen.kmb.fragments.DutyClocksTabbedFrag;
import com.milafen.kmb.share.ClockData;

import java.util.TimerTask;

/*
* This TimerTask takes care updating our DOT clocks
*/
public final class ClockUpdateTask  extends TimerTask {
    public static final int initialValue = 0;

    public final DOTClocks clocks;

    /**
     * Each tick counts every clock down once. The duty summary clock may be null and is then
     * skipped. The UI update is posted only after all countdowns.
     */
    @Override
	public final void run() {
		DOTClocks clocks = this.clocks;
		clocks.driveClock.countdownShift();
		ClockData dsDutySummaryClock = clocks.dutySummaryClock;
		if(dsDutySummaryClock != null) {
            dsDutySummaryClock.countdownShift();
        }
		clocks.shiftClock.countdownShift();
		clocks.breakClock.countdownShift();
		clocks.dailyDutyClock.countdownShift();
		clocks.weeklyDutyClock.countdownShift();
		clocks.runOnUiThread(ClockUpdateTask.this::showClocks);
    }

    /**
     * Shows the counted-down clocks again: the fragments hold the same ClockData objects, so they
     * only redraw them. A fragment that is gone is skipped.
     */
    public final void showClocks() {
		DOTClocks clocks = this.clocks;
		if (clocks.dutyClocksTabbedFragRef != null) {
			DutyClocksTabbedFrag tabbed = clocks.dutyClocksTabbedFragRef.get();
			if (tabbed != null) {
				tabbed.pushToFragments();
			}
		}
		if (clocks.dotClocksFragRef != null) {
			DOTClocksFrag f = clocks.dotClocksFragRef.get();
			if (f != null) {
				f.setClocksWithExempt(f.drivingData, f.restBreakData, f.dailyDutyData, f.weeklyDutyData,
						f.dutySummary, f.pcHourData, f.pcDistanceData, f.pendingExempt);
			}
		}
    }

    public ClockUpdateTask(DOTClocks clocks)
	{
		super();
		this.clocks = clocks;
    }
}
