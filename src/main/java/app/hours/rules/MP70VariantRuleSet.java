/*
 * MP branch of VariantRuleSet with a 70 h limit over 8 days; each of its bundles is labelled
 * "MP70".
 */
package app.hours.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;

public final class MP70VariantRuleSet extends VariantRuleSet
{
    public MP70VariantRuleSet(RuleConfig settings)
    {
        // Variant 1 selects the MP limits and the MP on-duty, off-duty and sleeper handling.
        super(settings, 1);
    }
  
    @Override
    public final void resetState(RuleConfig settings) {
        // This override also runs from the parent constructor before variant is set, so it
        // executes twice; after each run of the parent branch it reassigns breakLimit and
        // cycleDays.
        super.resetState(settings);
        breakLimit = 252000000L; // 70 h
        cycleDays = 8;
    }
  
	 @Override
    public final Bundle bundleDriveTime(HoursOfServiceSummary summary)
    {
        // VariantRuleSet returns its parent's bundle unlabelled for variant 1, so the label is
        // applied here.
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
