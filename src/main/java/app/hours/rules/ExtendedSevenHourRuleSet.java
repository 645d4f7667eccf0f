/*
 * Section395Part2RuleSet with a 60 h limit over 7 days, a 14 h driving limit, and a 16 h
 * extendedLimit that setListener may switch drivingLimit to.
 */
package app.hours.rules;

import solretix.RuleConfig;

public final class ExtendedSevenHourRuleSet extends Section395Part2RuleSet
{
  	public ExtendedSevenHourRuleSet(RuleConfig settings)
    {
        super(settings);
    }
  
	@Override
    public final void resetState(RuleConfig settings)
	{
		super.resetState(settings);
		breakLimit = 216000000L; // 60 h
        cycleDays = 7;
        drivingLimit = 50400000L; // 14 h
        extendedLimit = 50400000L + 7200000L; // 14 h + 2 h
	}
}
