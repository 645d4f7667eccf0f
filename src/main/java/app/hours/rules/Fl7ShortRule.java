/*
 * Inherits the driving-time model's limits and default sections, and replaces only the weekly cap
 * with 60 hours (216,000,000 ms) over 7 days.
 */
package app.hours.rules;

import solretix.RuleConfig;

public class Fl7ShortRule extends DrivingTimeRule {
    public Fl7ShortRule(RuleConfig config) {
        super(config);
    }

    @Override
    public final void resetState(RuleConfig config) {
        super.resetState(config);

        // 60 hour / 7 day limit.
        breakLimit = 60 * 60 * 60 * 1000L;
        cycleDays = 7;
    }
}
