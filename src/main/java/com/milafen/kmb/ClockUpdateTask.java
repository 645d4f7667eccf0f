package com.milafen.kmb;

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
		clocks.runOnUiThread(new androidx.core.widget.f_2(ClockUpdateTask.this, 1));
    }

    public ClockUpdateTask(DOTClocks clocks)
	{
		super();
		this.clocks = clocks;
    }
}
