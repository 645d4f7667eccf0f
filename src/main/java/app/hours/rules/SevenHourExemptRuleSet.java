/*
 * Section395Part1RuleSet behaviour with a 60 h limit over 7 days, and a driving limit of 14 h when
 * split sleeper is allowed, otherwise 12 h.
 */
package app.hours.rules;

import solretix.RuleConfig;

public final class SevenHourExemptRuleSet extends Section395Part1RuleSet
{
	 public SevenHourExemptRuleSet(RuleConfig settings)
    {
        super(settings);
	}
  
	 @Override
    public final void resetState(RuleConfig settings)
    {
        super.resetState(settings);
        breakLimit = 216000000L; // 60 h
        cycleDays = 7;
        // 14 h or 12 h
        drivingLimit = settings.splitSleeperAllowed ? 50400000L : 43200000L;
    }
}
