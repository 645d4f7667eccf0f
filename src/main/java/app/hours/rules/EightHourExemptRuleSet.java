/*
 * Section395Part1RuleSet behaviour with a 70 h limit over 8 days, and a driving limit of 14 h when
 * split sleeper is allowed, otherwise 12 h.
 */
package app.hours.rules;

import solretix.RuleConfig;

public final class EightHourExemptRuleSet extends Section395Part1RuleSet
{
    public EightHourExemptRuleSet(RuleConfig settings)
    {
        super(settings);
	}
	 
	@Override
    public final void resetState(RuleConfig settings)
    {
        super.resetState(settings);
        breakLimit = 252000000L; // 70 h
        cycleDays = 8;
        // 14 h or 12 h
        drivingLimit = settings.splitSleeperAllowed ? 50400000L : 43200000L;
    }
}
