/*
 * Keeps the base rule set's daily limits and changes only the weekly cap, to 60 hours over 7 days.
 */
package app.hours.rules;

import solretix.RuleConfig;

public final class Fl7Rule extends BaseHosRules {
  public Fl7Rule(RuleConfig config) {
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
