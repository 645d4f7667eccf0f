/*
 * WI7 rule set: clears useFederalDefaults on the passed settings before the parent reset, then
 * sets a 12 h cycle, 16 h driving, 10 h shift and 70 h break limit over 7 days. Each of its
 * bundles is labelled "WI7".
 */
package app.hours.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;

public final class WI7RuleSet extends BaseHosRules {
    public WI7RuleSet(RuleConfig settings)
    {
        super(settings);
    }

    @Override
    public final void resetState(RuleConfig settings)
    {
        // This writes to the caller's RuleConfig object, so anyone holding the same settings sees
        // the change; it is set before super.resetState runs.
        settings.useFederalDefaults = false;
        super.resetState(settings);
        // limits in milliseconds
        cycleMillis = 43200000L;  // 12 h
        drivingLimit = 57600000L; // 16 h
        shiftLimit = 36000000L;   // 10 h
        breakLimit = 252000000L;  // 70 h
        cycleDays = 7;
    }
  
    @Override
    public final Bundle bundleDriveTime(HoursOfServiceSummary summary)
    {
        // Only regsection changes on the parent's bundle; the used, avail and allowed values stay
        // as computed from the limits above.
        Bundle bundle = super.bundleDriveTime(summary);
        bundle.putString("regsection", "WI7");
        return bundle;
    }

    @Override
    public final Bundle bundleDutyTime(HoursOfServiceSummary summary)
    {
        Bundle bundle = super.bundleDutyTime(summary);
        bundle.putString("regsection", "WI7");
        return bundle;
    }

    @Override
    public final Bundle bundleShortHaul(HoursOfServiceSummary summary)
    {
        Bundle bundle = super.bundleShortHaul(summary);
        bundle.putString("regsection", "WI7");
        return bundle;
    }
}
