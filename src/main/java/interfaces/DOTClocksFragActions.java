package interfaces;

import app.rules.RulesetType;

/** The clocks are shown for another ruleset. */
public interface DOTClocksFragActions {
    void setRuleset(RulesetType type);
}
