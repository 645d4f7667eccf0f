/*
 * Configures DrivingTimeRule with its own limits and a simpler off-duty path. Rest periods only
 * expire the cycle and drain a 34-hour countdown, which each on-duty period refills. When that
 * countdown runs out, all drive, duty and weekly totals start over. Every drive, duty and
 * short-haul bundle is tagged TX.
 */
package app.hours.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;
import solretix.RuleSet;

import java.util.Hashtable;

public final class TexasRules extends DrivingTimeRule {

    public TexasRules(RuleConfig config) {
        super(config);
    }

    @Override
    public final void resetState(RuleConfig config) {
        super.resetState(config);
        breakLimit = 252000000L;
        cycleDays = 7;
        // Limits in milliseconds: cycleMillis 12 h, drivingLimit 15 h, maxDrivingMillis 34 h and
        // breakLimit 70 h.
        cycleMillis = 43200000L;
        drivingLimit = 54000000L;
        maxDrivingMillis = 122400000L;
    }

    @Override
    public final void onOffDuty(long millis) {
        // Replaces the parent's off-duty handling entirely; expireCycle runs before the countdown
        // is drained.
        expireCycle(millis);
        onCycleEnd(millis);
    }

    @Override
    public final void onOn(long millis) {
        super.onOn(millis);
        // Refilled after the parent's on-duty handling, so any on-duty time restarts the full 34 h
        // count.
        current.weeklyResetAmount = maxDrivingMillis;
    }

    @Override
    public final void onCycleEnd(long millis) {
        // E.g. 20 h and then 14 h of rest with no on-duty time between brings 34 h down to 0 and
        // resets; any on-duty time in between refills it.
        current.weeklyResetAmount -= millis;
        double a = com.milafen.kmbapi.controller.utility.DateFormats.millisToHoursSigned(current.weeklyResetAmount);
        if (a <= 0.0) {
            current.driveTimeAccumulated = 0L;
            current.dutyTimeAccumulated = 0L;
            current.weeklyDutyTimeAccumulated = 0L;
            current.splitSleeperCombination = RuleSet.createStandard();
            dailyTotals = new Hashtable<>();
        }
    }

    @Override
    public final Bundle bundleDriveTime(HoursOfServiceSummary summary) {
        Bundle b = super.bundleDriveTime(summary);
        b.putString("regsection", "TX");
        return b;
    }

    @Override
    public final Bundle bundleDutyTime(HoursOfServiceSummary summary) {
        Bundle b = super.bundleDutyTime(summary);
        b.putString("regsection", "TX");
        return b;
    }

    @Override
    public final Bundle bundleShortHaul(HoursOfServiceSummary summary) {
        Bundle b = super.bundleShortHaul(summary);
        b.putString("regsection", "TX");
        return b;
    }
}
