/*
 * Configures the break rule set for a 7-day cycle with a 70-hour breakLimit (252,000,000 ms). It
 * labels every drive, duty and short-haul bundle with regsection A7, overwriting whatever the
 * parent set.
 */
package app.hours.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;

/**
 * Based on break rule set:
 * 70 hours on duty in 7 days
 */
public final class Cycle7DayRules extends BreakRuleSet {

    public Cycle7DayRules(RuleConfig config) {
        super(config);
    }

    @Override
    public final void resetState(RuleConfig config) {
        super.resetState(config);
        // Set after super.resetState so these two values replace the parent's.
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
