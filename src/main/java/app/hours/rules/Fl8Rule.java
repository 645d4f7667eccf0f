/*
 * Uses the driving-time model with a 70-hour, 8-day weekly cap; resetState is final, so subclasses
 * keep these limits.
 */
package app.hours.rules;

import solretix.RuleConfig;

public class Fl8Rule extends DrivingTimeRule {

  public Fl8Rule(RuleConfig config) {
    super(config);
  }

  @Override
  public final void resetState(RuleConfig config) {
    super.resetState(config);

    // 70 hour / 8 day limit.
    breakLimit = 70 * 60 * 60 * 1000L;
    cycleDays = 8;
  }
}
