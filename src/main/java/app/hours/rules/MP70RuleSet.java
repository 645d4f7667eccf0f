/*
 * Labels the three bundles from its Fl8Rule parent with regsection "MP70"; all limits and
 * duty-status handling come from the parent.
 */
package app.hours.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;

public final class MP70RuleSet extends Fl8Rule
{
	 public MP70RuleSet(RuleConfig settings)
    {
        super(settings);
    }
  
	 @Override
    public final Bundle bundleDriveTime(HoursOfServiceSummary summary)
    {
        // Only regsection changes; the used, avail and allowed values stay as the parent computed
        // them, for all three bundles.
        Bundle bundle = super.bundleDriveTime(summary);
        bundle.putString("regsection", "MP70");
        return bundle;
    }

    @Override
    public final Bundle bundleDutyTime(HoursOfServiceSummary summary)
    {
        Bundle bundle = super.bundleDutyTime(summary);
        bundle.putString("regsection", "MP70");
        return bundle;
    }

    @Override
    public final Bundle bundleShortHaul(HoursOfServiceSummary summary)
    {
        Bundle bundle = super.bundleShortHaul(summary);
        bundle.putString("regsection", "MP70");
        return bundle;
    }

}
