/*
 * A variant of the Cycle 2 reset rule with an off-duty requirement of 28,800,000 ms (8 hours), in
 * which off-duty time counts toward the work shift. It replaces the parent's on-duty and off-duty
 * handlers instead of extending them, so the cycle 2 countdown decrement is repeated here in onOn.
 * Restart refill, status switching and the capped duty bundle still come from Cycle2ResetRule. The
 * drive-time and short-haul bundles measure use against cycleMillis and maxDutyWindow, clamped at
 * zero.
 */
package app.hos.rules;

import android.os.Bundle;

import com.milafen.kmbapi.controller.utility.DateFormats;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;
import solretix.RuleSet;

public final class Cycle2ShortRule extends Cycle2ResetRule {
	public Cycle2ShortRule(RuleConfig config) {
		super(config);
	}

	@Override
	public final void resetState(RuleConfig config) {
		super.resetState(config);
		// This runs after the parent's resetState, so it overrides any off-duty values set higher
		// in the chain.
		this.offDutyBase = 28800000L;
		this.offDutyRequired = this.offDutyBase;
	}

    @Override
    public final void onOffDuty(long ticks) {
        HoursOfServiceSummary state = this.current;
        state.workShiftTimeAccumulated += ticks;
        state.workShiftResetAmount += ticks;
        // An off-duty period adds to duty time only when it is shorter than shiftLimit.
        if (ticks < this.shiftLimit)
            state.dutyTimeAccumulated += ticks;

        // Off-duty accounting comes before the daily and consecutive reset checks.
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
        state.dailyResetAmount = this.shiftLimit;
        state.weeklyResetAmount = this.maxDrivingMillis;
        // This is needed because this onOn does not call super, which is where the parent reduces
        // the countdown.
        state.cycle2OffDutyResetAmount -= ticks;
    }

    @Override
    public final Bundle bundleDriveTime(HoursOfServiceSummary state) {
        long used = state.driveTimeAccumulated;
        // When used exceeds the limit, avail goes negative and is then clamped to 0.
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
        long used = state.workShiftTimeAccumulated;
        long avail = this.maxDutyWindow - used;
        // Allowed hours come from the window length. Any use beyond the window reports avail 0.
        int allowed = (int) DateFormats.toHours(maxDutyWindow);
        if(avail < 0)
            avail = 0l;
        Bundle b = BundleFactory.createLongBundle("used",used);
        b.putLong("avail", avail);
        b.putInt("allowed",allowed);
        b.putString("regsection", "81(2)");
        return b;
    }

}
