package callbacks;

import app.rules.RulesetType;

/** Host of the clock fragments whose ruleset spinner picks the rules the clocks are shown for. */
public interface ClockViewHost {
    void onRulesetChanged(RulesetType ruleset);
}
