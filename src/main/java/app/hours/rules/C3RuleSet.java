/*
 * C3 rule set: after the parent reset it sets a 10 h cycle, 15 h driving, 8 h shift and 80 h break
 * limit over 8 days. Each of its three bundles gets regsection "C3".
 */
package app.hours.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;

public final class C3RuleSet extends DrivingTimeRule
{
    public C3RuleSet(RuleConfig settings)
    {
        super(settings);
    }

    @Override
    public final void resetState(RuleConfig settings)
    {
        super.resetState(settings);

        // limits in milliseconds
        cycleMillis = 36000000L;   // 10 h
        drivingLimit = 54000000L;  // 15 h
        shiftLimit = 28800000L;    // 8 h
        breakLimit = 288000000L;   // 80 h
        cycleDays = 8;
    }
    
	 @Override
    public final Bundle bundleDriveTime(HoursOfServiceSummary summary)
    {
        // Takes the parent's bundle and overwrites only regsection; the used, avail and allowed
        // values come from the parent, using the limits set in resetState.
        Bundle bundle = super.bundleDriveTime(summary);
        bundle.putString("regsection", "C3");
        return bundle;
    }

    @Override
    public final Bundle bundleDutyTime(HoursOfServiceSummary summary)
    {
        Bundle bundle = super.bundleDutyTime(summary);
        bundle.putString("regsection", "C3");
        return bundle;
    }

    @Override
    public final Bundle bundleShortHaul(HoursOfServiceSummary summary)
    {
        Bundle bundle = super.bundleShortHaul(summary);
        bundle.putString("regsection", "C3");
        return bundle;
    }
}
