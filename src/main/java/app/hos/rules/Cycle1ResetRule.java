/*
 * A Cycle 1 variant that sets the off-duty requirement to 28,800,000 ms (8 hours) and counts
 * off-duty time in the work shift. Each off-duty period is added to the shift totals, then goes
 * through off-duty accumulation, the daily reset check and the consecutive reset check, in that
 * order. On-duty periods add to every duty total and restore the daily and weekly reset amounts to
 * their limits. The drive-time and short-haul bundles report use against cycleMillis and
 * maxDutyWindow, with the remainder clamped at zero.
 */
package app.hos.rules;

import android.os.Bundle;

import com.milafen.kmbapi.controller.utility.DateFormats;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;
import solretix.RuleSet;

public final class Cycle1ResetRule extends Cycle1Rule {

	public Cycle1ResetRule(RuleConfig config) {
		super(config);
	}
	
	@Override
	public final void resetState(RuleConfig config) {
		super.resetState(config);
		// This is assigned after super.resetState, so it overrides any value the parent chain set
		// for these fields.
		this.offDutyBase = 28800000L;
		this.offDutyRequired = this.offDutyBase;
	}

    @Override
    public final void onOffDuty(long ticks) {
        HoursOfServiceSummary state = this.current;
        state.workShiftTimeAccumulated += ticks;
        state.workShiftResetAmount += ticks;
        // Only an off-duty period shorter than shiftLimit adds to duty time. A period equal to or
        // longer than shiftLimit is left out.
        if (ticks < this.shiftLimit)
            state.dutyTimeAccumulated += ticks;

        // Off-duty time is accumulated before the two reset checks run on the same tick count.
        this.accumulateOffDuty(ticks);
        this.checkDailyReset(ticks);
        this.checkConsecutiveReset(ticks);
    }

    @Override
    public final void onOn(long ticks) {
        HoursOfServiceSummary state = this.current;
        state.dutyTimeAccumulated += ticks;
        state.weeklyDutyTimeAccumulated += ticks;
        state.workShiftTimeAccumulated += ticks;
        state.workShiftResetAmount += ticks;
        // Any on-duty time puts the daily and weekly reset amounts back at their full limits.
        state.dailyResetAmount = this.shiftLimit;
        state.weeklyResetAmount = this.maxDrivingMillis;
    }

	@Override
	public final Bundle bundleDriveTime(HoursOfServiceSummary state) {

        long used = state.driveTimeAccumulated;
        // If used exceeds cycleMillis, the difference is negative and is clamped to 0 below.
        // Example: a limit of 10,000,000 with 12,000,000 used gives -2,000,000, reported as 0.
        long avail = this.cycleMillis - used;
        int allowed = (int) DateFormats.toHours(this.cycleMillis);

        if(avail < 0)
            avail = 0l;

        Bundle b = BundleFactory.createLongBundle("used",used);
        b.putLong("avail", avail);
        b.putInt("allowed",allowed);
        b.putString("regsection", "(13)(1)");
        return b;
	}
	
	@Override
	public final Bundle bundleShortHaul(HoursOfServiceSummary state) {
		// Work-shift time is measured against the duty window, not against drive or duty time.
		long used = state.workShiftTimeAccumulated;
		long avail = this.maxDutyWindow - used;
		int allowed = (int) DateFormats.toHours(maxDutyWindow);
		if(avail < 0)
			avail = 0l;
		Bundle b = BundleFactory.createLongBundle("used",used);
		b.putLong("avail", avail);
		b.putInt("allowed",allowed);
		b.putString("regsection", "(81)(2)");
		return b;
	}
}
