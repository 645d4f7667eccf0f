/*
 * Runs BaseHosRules with an 8-day cycle and a 70-hour breakLimit, which onDriving compares weekly
 * duty against for short haul.
 */
package app.hours.rules;

import solretix.RuleConfig;

/**
 * Rules class for 70 hours per 8 days
 */
public final class Cycle8DayRules extends BaseHosRules {

    public Cycle8DayRules(RuleConfig config) {
        super(config);
    }

    @Override
    public final void resetState(RuleConfig config) {
        super.resetState(config);
        breakLimit = 252000000L;
        cycleDays = 8;
    }
}
