/*
 * MP branch of VariantRuleSet with a 60 h limit over 7 days; each of its bundles is labelled
 * "MP60".
 */
package app.hours.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;

public final class MP60SevenHourRuleSet extends VariantRuleSet
{
  	public MP60SevenHourRuleSet(RuleConfig settings)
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
        breakLimit = 216000000L; // 60 h
        cycleDays = 7;
    }
  
    @Override
    public final Bundle bundleDriveTime(HoursOfServiceSummary summary)
    {
        // VariantRuleSet returns its parent's bundle unlabelled for variant 1, so the label is
        // applied here.
        Bundle bundle = super.bundleDriveTime(summary);
        bundle.putString("regsection", "MP60");
        return bundle;
    }

    @Override
    public final Bundle bundleDutyTime(HoursOfServiceSummary summary)
    {
        Bundle bundle = super.bundleDutyTime(summary);
        bundle.putString("regsection", "MP60");
        return bundle;
    }

    @Override
    public final Bundle bundleShortHaul(HoursOfServiceSummary summary)
    {
        Bundle bundle = super.bundleShortHaul(summary);
        bundle.putString("regsection", "MP60");
        return bundle;
    }

}
