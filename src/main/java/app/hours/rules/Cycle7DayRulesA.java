/*
 * Configures DrivingTimeRule for a 70-hour, 7-day cycle and tags every drive, duty and short-haul
 * bundle with regsection A7, overwriting the parent's value.
 */
package app.hours.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;

/**
 * Rules class for 70 hours per 7 days
 */
public final class Cycle7DayRulesA extends DrivingTimeRule {

    public Cycle7DayRulesA(RuleConfig config) {
        super(config);
    }

    @Override
    public final void resetState(RuleConfig config) {
        super.resetState(config);
        // Limits in milliseconds, set after super.resetState so they win: cycleMillis 15 h,
        // drivingLimit 20 h, shiftLimit 8 h, breakLimit 70 h.
        cycleMillis = 54000000L;
        drivingLimit = 72000000L;
        shiftLimit = 28800000L;
        breakLimit = 252000000L;
        cycleDays = 7;
    }

    @Override
    public final Bundle bundleDriveTime(HoursOfServiceSummary summary) {
        Bundle b = super.bundleDriveTime(summary);
        b.putString("regsection", "A7");
        return b;
    }

    @Override
    public final Bundle bundleDutyTime(HoursOfServiceSummary summary) {
        Bundle b = super.bundleDutyTime(summary);
        b.putString("regsection", "A7");
        return b;
    }

    @Override
    public final Bundle bundleShortHaul(HoursOfServiceSummary summary) {
        Bundle b = super.bundleShortHaul(summary);
        b.putString("regsection", "A7");
        return b;
    }
}
