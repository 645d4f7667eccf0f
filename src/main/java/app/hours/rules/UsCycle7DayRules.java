/*
 * Configures CycleResetRule for a 60-hour, 7-day cycle and tags every drive, duty and short-haul
 * bundle with regsection U7, replacing the parent's value.
 */
package app.hours.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;

/**
 * Rules class for 60 hours per 7 days
 */
public final class UsCycle7DayRules extends CycleResetRule {

    public UsCycle7DayRules(RuleConfig config) {
        super(config);
    }

    @Override
    public final void resetState(RuleConfig config) {
        super.resetState(config);

        // Limits in milliseconds, applied after the parent's: cycleMillis 11 h, drivingLimit 14 h,
        // shiftLimit 10 h, breakLimit 60 h (216,000,000) and maxDrivingMillis 24 h.
        cycleMillis = 39600000L;
        drivingLimit = 50400000L;
        shiftLimit = 36000000L;
        breakLimit = 216000000L;
        cycleDays = 7;
        maxDrivingMillis = 3600L * 1000L * 24L;
    }

    @Override
    public final Bundle bundleDriveTime(HoursOfServiceSummary summary) {
        Bundle b = super.bundleDriveTime(summary);
        b.putString("regsection", "U7");
        return b;
    }

    @Override
    public final Bundle bundleDutyTime(HoursOfServiceSummary summary) {
        Bundle b = super.bundleDutyTime(summary);
        b.putString("regsection", "U7");
        return b;
    }

    @Override
    public final Bundle bundleShortHaul(HoursOfServiceSummary summary) {
        Bundle b = super.bundleShortHaul(summary);
        b.putString("regsection", "U7");
        return b;
    }
}
