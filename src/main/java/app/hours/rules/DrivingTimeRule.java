/*
 * Applies a shift model on top of the base availability report. On-duty and driving events add to
 * the shift and weekly totals and restart a rest countdown. Off-duty and sleeper events run that
 * countdown down and clear the shift totals once it reaches zero. resetState must run first, since
 * it sets the limits and the fresh split-sleeper set that the event handlers use. The three bundle
 * methods fill in a default regulation section only when the parent left none.
 */
package app.hours.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;
import solretix.RuleSet;

public abstract class DrivingTimeRule extends AvailabilityReportBase {
    public DrivingTimeRule(RuleConfig config) {
        super(config);
    }

    @Override
    public void resetState(RuleConfig config) {
        super.resetState(config);

        current.splitSleeperCombination = RuleSet.createStandard();

        // HOS driving limits.
        cycleMillis = 10 * 60 * 60 * 1000L;
        // In milliseconds, 10 h is 36,000,000, 15 h is 54,000,000 and 8 h is 28,800,000.
        drivingLimit = 15 * 60 * 60 * 1000L;
        shiftLimit = 8 * 60 * 60 * 1000L;
    }

    @Override
    public void onOn(long millis) {
        current.dutyTimeAccumulated += millis;
        current.weeklyDutyTimeAccumulated += millis;
        // Any on-duty time restarts the rest countdown at the full shiftLimit, so rest taken
        // before it no longer counts toward a reset.
        current.dailyResetAmount = shiftLimit;

        advanceTime(millis);
    }

    @Override
    public final void onDriving(long millis) {
        // Driving goes through onOn first, so it is also counted as duty time and also restarts
        // the countdown.
        onOn(millis);
        current.driveTimeAccumulated += millis;

        current.splitSleeperCombination.addOffDutyTime(millis);
    }

    @Override
    public void onOffDuty(long millis) {
        expireCycle(millis);
    }

    @Override
    public final void onSleeper(long millis) {
        current.splitSleeperCombination.advance(millis, current);
        expireCycle(millis);
        // onCycleEnd runs after the countdown, so an override sees the shift totals already
        // cleared if this sleeper period finished the reset.
        onCycleEnd(millis);
    }

    @Override
    public final void onOffWaitList(long millis) {}

    /**
     * Hook with no default effect, called only at the end of onSleeper; subclasses may override
     * it.
     */
    public void onCycleEnd(long millis) {}

    public final void expireCycle(long millis) {
        // Example: after on-duty time the amount is 8 h; 5 h off duty leaves 3 h, then 3 h in the
        // sleeper reaches 0 and clears the totals. The amount can go below zero, and only onOn
        // sets it back.
        current.dailyResetAmount -= millis;

        // The weekly total is not touched here; only the shift totals and the split-sleeper set
        // are reset.
        if (current.dailyResetAmount <= 0L) {
            // Required rest used up: clear the shift totals.
            current.driveTimeAccumulated = 0L;
            current.dutyTimeAccumulated = 0L;
            current.splitSleeperCombination = RuleSet.createStandard();
        }
    }

    @Override
    public Bundle bundleDriveTime(HoursOfServiceSummary summary) {
        Bundle drive = super.bundleDriveTime(summary);
        // A missing key, a null value or an empty string all count as no section, so a section set
        // by the parent is kept.
        if (!drive.containsKey("regsection") ||
                drive.getString("regsection") == null ||
                drive.getString("regsection").equals("")) {
            drive.putString("regsection", "395.5(a)(1)");
        }
        return drive;
    }

    @Override
    public Bundle bundleDutyTime(HoursOfServiceSummary summary) {
        Bundle duty = super.bundleDutyTime(summary);
        if (!duty.containsKey("regsection") ||
                duty.getString("regsection") == null ||
                duty.getString("regsection").equals("")) {
            duty.putString("regsection", "395.5(b)");
        }
        return duty;
    }

    @Override
    public Bundle bundleShortHaul(HoursOfServiceSummary summary) {
        Bundle shortHaul = super.bundleShortHaul(summary);
        if (!shortHaul.containsKey("regsection") ||
                shortHaul.getString("regsection") == null ||
                shortHaul.getString("regsection").equals("")) {
            shortHaul.putString("regsection", "395.5(a)(2)");
        }
        return shortHaul;
    }
}
