/*
 * Section395Part2RuleSet with a 70 h limit over 8 days, a 14 h driving limit, and a 16 h
 * extendedLimit that setListener may switch drivingLimit to.
 */
package app.hours.rules;

import solretix.RuleConfig;

public final class ExtendedEightHourRuleSet extends Section395Part2RuleSet
{
  	public ExtendedEightHourRuleSet(RuleConfig settings)
    {
        super(settings);
    }
  
	 @Override
    public final void resetState(RuleConfig settings)
	{
		super.resetState(settings);
		breakLimit = 252000000L; // 70 h
        cycleDays = 8;
        drivingLimit = 50400000L; // 14 h
        extendedLimit = 50400000L + 7200000L; // 14 h + 2 h
	}
}
