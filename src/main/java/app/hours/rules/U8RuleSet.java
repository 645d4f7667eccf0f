/*
 * U8 rule set on the cycle-reset behaviour: 11 h cycle, 14 h driving, 10 h shift and 70 h break
 * limit over 8 days, plus a 24 h maxDrivingMillis. Each of its bundles is labelled "U8".
 */
package app.hours.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;

public final class U8RuleSet extends CycleResetRule {
    public U8RuleSet(RuleConfig settings) {
        super(settings);
    }

    @Override
    public final void resetState(RuleConfig settings) {
        super.resetState(settings);

        // limits in milliseconds
        cycleMillis = 39600000L;      // 11 h
        drivingLimit = 50400000L;     // 14 h
        shiftLimit = 36000000L;       // 10 h
        breakLimit = 252000000L;      // 70 h
        cycleDays = 8;
        // The on-duty handlers elsewhere in this package load maxDrivingMillis into
        // weeklyResetAmount, and CycleResetRule's shift check subtracts each off period from that
        // amount.
        maxDrivingMillis = 86400000L; // 24 h
    }

    @Override
    public final Bundle bundleDriveTime(HoursOfServiceSummary summary)
    {
        // Only regsection changes on the parent's bundle; the used, avail and allowed values stay
        // as computed from the limits above.
        Bundle bundle = super.bundleDriveTime(summary);
        bundle.putString("regsection", "U8");
        return bundle;
    }

    @Override
    public final Bundle bundleDutyTime(HoursOfServiceSummary summary)
    {
        Bundle bundle = super.bundleDutyTime(summary);
        bundle.putString("regsection", "U8");
        return bundle;
    }

    @Override
    public final Bundle bundleShortHaul(HoursOfServiceSummary summary)
    {
        Bundle bundle = super.bundleShortHaul(summary);
        bundle.putString("regsection", "U8");
        return bundle;
    }

}
