/*
 * A Cycle 2 variant on Cycle2Rule that counts off-duty time in the work shift and replaces the
 * parent's duty handlers outright. Because onOn skips super, it repeats the cycle 2 countdown
 * decrement itself. Restart refill, status switching and the countdown-capped duty bundle still
 * come from Cycle2Rule. The drive and short-haul bundles compare totals with RuleBase's
 * cycleMillis and maxDutyWindow.
 */
package app.hos.rules;

import android.os.Bundle;

import com.milafen.kmbapi.controller.utility.DateFormats;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;
import solretix.RuleSet;

public final class ExtendedCycle2Rule extends Cycle2Rule {
	public ExtendedCycle2Rule(RuleConfig config) {
		super(config);
	}

    @Override
    public final void onOffDuty(long ticks) {
        HoursOfServiceSummary state = this.current;
        state.workShiftTimeAccumulated += ticks;
        state.workShiftResetAmount += ticks;
        // With shiftLimit at 28,800,000 ms, only shorter off-duty periods add to duty time.
        if (ticks < this.shiftLimit)
            state.dutyTimeAccumulated += ticks;

        // There is no separate off-duty accumulation here. Off-duty time goes straight to the two
        // reset checks.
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
        // Without this line the countdown would never fall, because the parent's onOn is not
        // called.
        state.cycle2OffDutyResetAmount -= ticks;
    }


    @Override
    public final Bundle bundleDriveTime(HoursOfServiceSummary state) {
        long used = state.driveTimeAccumulated;
        long avail = this.cycleMillis - used;
        // RuleBase's cycleMillis of 54,000,000 ms gives 15 allowed hours. Used 56,000,000 reports
        // avail 0.
        int allowed = (int) DateFormats.toHours(this.cycleMillis);

        if(avail < 0)
            avail = 0l;

        Bundle b = BundleFactory.createLongBundle("used",used);
        b.putLong("avail", avail);
        b.putInt("allowed",allowed);
        b.putString("regsection", "(39)(1)(a)");
        return b;
    }

    @Override
    public final Bundle bundleShortHaul(HoursOfServiceSummary state) {
        long used = state.workShiftTimeAccumulated;
        long avail = this.maxDutyWindow - used;
        // The 72,000,000 ms window gives 20 allowed hours. Used 75,000,000 reports avail 0.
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
