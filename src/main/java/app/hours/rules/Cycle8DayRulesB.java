/*
 * Configures the break rule set for an 8-day cycle with an 80-hour breakLimit (288,000,000 ms). It
 * tags drive, duty and short-haul bundles with regsection A8, replacing any parent value.
 */
package app.hours.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;

/**
 * Based on break rule set, with a longer cycle of 80 hours per 8 days
 */
public final class Cycle8DayRulesB extends BreakRuleSet {

    public Cycle8DayRulesB(RuleConfig config) {
        super(config);
    }

    @Override
    public final void resetState(RuleConfig config) {
        // Set after super.resetState so these two values replace whatever the parent chose.
        super.resetState(config);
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
