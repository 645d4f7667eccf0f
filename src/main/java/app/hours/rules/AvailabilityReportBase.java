/*
 * Builds Android Bundles that report how much of three time limits has been used and how much is
 * left. Each of the three bundle methods pairs one limit field with one accumulated total from the
 * summary and works out the remainder, clamped at zero. It then stores the used amount, the
 * remaining amount, the limit in whole hours and a null regsection. bundleDutyState is final and
 * just returns the bundleShortHaul result, so overriding bundleShortHaul also changes what
 * bundleDutyState reports.
 */
package app.hours.rules;

import android.os.Bundle;

import app.hos.rules.BundleFactory;

import solretix.HoursOfServiceSummary;
import solretix.HoursTracker;
import solretix.RuleConfig;

public abstract class AvailabilityReportBase extends HoursTracker
{
    public AvailabilityReportBase(RuleConfig settings)
    {
        super(settings);
    }

    @Override
    public final Bundle bundleDutyState(HoursOfServiceSummary summary)
    {
        return bundleShortHaul(summary);
    }

    @Override
    public Bundle bundleDriveTime(HoursOfServiceSummary summary)
    {
        // Whole hours by integer division, so fractions are dropped: 36000000 gives 10, and
        // 37800000 (10.5 h) also gives 10.
        int availableHours = (int) (cycleMillis / 3600000);
        long accumulated = summary.driveTimeAccumulated;
        // The ternary already clamps at zero. With cycleMillis 36000000 and 30000000 accumulated,
        // remaining is 6000000; with 40000000 accumulated it is 0.
        long remaining = cycleMillis > accumulated
                ? cycleMillis - accumulated
                : 0;

        if (remaining < 0) {
            remaining = 0;
        }

        Bundle createLongBundle = BundleFactory.createLongBundle("used", accumulated);
        createLongBundle.putLong("avail", remaining);
        createLongBundle.putInt("allowed", availableHours);
        // regsection is explicitly null here; rule sets that report a section overwrite this key
        // on the returned bundle.
        createLongBundle.putString("regsection", null);
        return createLongBundle;
    }

    @Override
    public Bundle bundleDutyTime(HoursOfServiceSummary summary)
    {
        // Same shape as bundleDriveTime, but measured against breakLimit and the weekly duty
        // total; a breakLimit of 252000000 reports allowed 70.
        int availableHours = (int) (breakLimit / 3600000);
        long accumulated = summary.weeklyDutyTimeAccumulated;
        long remaining = breakLimit > accumulated
                ? breakLimit - accumulated
                : 0;

        if (remaining < 0) {
            remaining = 0;
        }

        Bundle createLongBundle = BundleFactory.createLongBundle("used", accumulated);
        createLongBundle.putLong("avail", remaining);
        createLongBundle.putInt("allowed", availableHours);
        createLongBundle.putString("regsection", null);
        return createLongBundle;
    }

    @Override
    public Bundle bundleShortHaul(HoursOfServiceSummary summary)
    {
        // Compares drivingLimit with the daily duty total, dutyTimeAccumulated, not with drive
        // time.
        int availableHours = (int) (drivingLimit / 3600000);
        long accumulated = summary.dutyTimeAccumulated;
        long remaining = drivingLimit > accumulated
                ? drivingLimit - accumulated
                : 0;

        if (remaining < 0) {
            remaining = 0;
        }
        
        Bundle createLongBundle = BundleFactory.createLongBundle("used", accumulated);
        createLongBundle.putLong("avail", remaining);
        createLongBundle.putInt("allowed", availableHours);
        createLongBundle.putString("regsection", null);
        return createLongBundle;
    }
}
