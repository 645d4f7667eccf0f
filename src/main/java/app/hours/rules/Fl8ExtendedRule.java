/*
 * Configures the base rule set with longer daily windows and an 8-day weekly cap, and stamps every
 * report bundle with the FL8 section. The values are assigned after super.resetState, so they
 * replace the base defaults on each reset.
 */
package app.hours.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;

public final class Fl8ExtendedRule extends BaseHosRules {
    public Fl8ExtendedRule(RuleConfig config) {
        super(config);
    }

    @Override
    public final void resetState(RuleConfig config) {
        super.resetState(config);

        // 12 and 16 hour limits.
        cycleMillis = 12 * 60 * 60 * 1000L;
        // In milliseconds these are 43,200,000 and 57,600,000; the weekly cap below is
        // 288,000,000.
        drivingLimit = 16 * 60 * 60 * 1000L;

        // 80 hour / 8 day limit.
        breakLimit = 80 * 60 * 60 * 1000L;
        cycleDays = 8;
    }

    @Override
    public final Bundle bundleDriveTime(HoursOfServiceSummary summary) {
        Bundle drive = super.bundleDriveTime(summary);
        // Overwrites any section the parent set.
        drive.putString("regsection", "FL8");
        return drive;
    }

    @Override
    public final Bundle bundleDutyTime(HoursOfServiceSummary summary) {
        Bundle duty = super.bundleDutyTime(summary);
        duty.putString("regsection", "FL8");
        return duty;
    }

    @Override
    public final Bundle bundleShortHaul(HoursOfServiceSummary summary) {
        Bundle shortHaul = super.bundleShortHaul(summary);
        shortHaul.putString("regsection", "FL8");
        return shortHaul;
    }
}
