/*
 * An extended Cycle 1 variant that counts off-duty time in the work shift and reports driving and
 * duty-window limits using RuleBase's values. Off-duty periods feed the shift totals and then the
 * daily and consecutive reset checks. On-duty periods add to every duty total and restore the
 * daily and weekly reset amounts to their limits.
 */
package app.hos.rules;

import android.os.Bundle;

import com.milafen.kmbapi.controller.utility.DateFormats;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;
import solretix.RuleSet;

public final class DrivingLimitRule extends ExtendedCycle1Rule {
    @Override
    public final void onOffDuty(long ticks) {
        HoursOfServiceSummary state = this.current;
        state.workShiftTimeAccumulated += ticks;
        state.workShiftResetAmount += ticks;
        // With RuleBase's shiftLimit of 28,800,000 ms, a 10,800,000 ms off period adds to duty
        // time and a 28,800,000 ms one does not.
        if (ticks < this.shiftLimit)
            state.dutyTimeAccumulated += ticks;

        // Off-duty time goes straight to the daily and consecutive reset checks, with no separate
        // off-duty accumulation step before them.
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
        // Every on-duty period sets the weekly reset amount back to the 129,600,000 ms driving
        // cap.
        state.weeklyResetAmount = this.maxDrivingMillis;
    }

    @Override
    public final Bundle bundleDriveTime(HoursOfServiceSummary state) {

        long used = state.driveTimeAccumulated;
        // Example: used 50,000,000 against RuleBase's cycleMillis of 54,000,000 leaves 4,000,000.
        // Used 60,000,000 gives 0 after clamping.
        long avail = this.cycleMillis - used;
        int allowed = (int) DateFormats.toHours(this.cycleMillis);

        if(avail < 0)
            avail = 0l;

        Bundle b = BundleFactory.createLongBundle("used",used);
        b.putLong("avail", avail);
        b.putInt("allowed",allowed);
        b.putString("regsection", ("(39)(1)(a)"));
        return b;
    }

    @Override
    public final Bundle bundleShortHaul(HoursOfServiceSummary state) {
        long used = state.workShiftTimeAccumulated;
        // Work-shift time is compared with RuleBase's 72,000,000 ms duty window, reported as 20
        // allowed hours.
        long avail = this.maxDutyWindow - used;
        int allowed = (int) DateFormats.toHours(maxDutyWindow);
        if(avail < 0)
            avail = 0l;
        Bundle b = BundleFactory.createLongBundle("used",used);
        b.putLong("avail", avail);
        b.putInt("allowed",allowed);
        b.putString("regsection", ("81(2)"));
        return b;
    }

    public DrivingLimitRule(RuleConfig config) {
        super(config);
    }

}
