/*
 * Configures DrivingTimeRule for an 80-hour, 8-day cycle and tags every drive, duty and short-haul
 * bundle with regsection A8, replacing the parent's value.
 */
package app.hours.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;

/**
 * Rules class for 80 hours per 8 days
 */
public final class Cycle8DayRulesA8 extends DrivingTimeRule {

    public Cycle8DayRulesA8(RuleConfig config) {
        super(config);
    }

    @Override
    public final void resetState(RuleConfig config) {
        super.resetState(config);
        // Overrides the parent's limits in milliseconds: cycleMillis 15 h, drivingLimit 20 h,
        // shiftLimit 8 h and breakLimit 80 h (288,000,000).
        cycleMillis = 54000000L;
        drivingLimit = 72000000L;
        shiftLimit = 28800000L;
        breakLimit = 288000000L;
        cycleDays = 8;
    }

    @Override
    public final Bundle bundleDriveTime(HoursOfServiceSummary summary) {
        Bundle b = super.bundleDriveTime(summary);
        b.putString("regsection", "A8");
        return b;
    }

    @Override
    public final Bundle bundleDutyTime(HoursOfServiceSummary summary) {
        Bundle b = super.bundleDutyTime(summary);
        b.putString("regsection", "A8");
        return b;
    }

    @Override
    public final Bundle bundleShortHaul(HoursOfServiceSummary summary) {
        Bundle b = super.bundleShortHaul(summary);
        b.putString("regsection", "A8");
        return b;
    }
}
