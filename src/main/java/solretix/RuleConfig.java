package solretix;

/**
 * Options a ruleset tracker is built with. The engine sets the per-driver and feature-flag options;
 * the rule options that every ruleset starts with default to on.
 */
public final class RuleConfig {
    /** The 16-hour short-haul exception may be used. */
    public boolean shortHaulAllowed;
    /** A Canadian off-duty deferral is active for the day. */
    public boolean deferralAllowed;
    /** Split sleeper periods (and the extended short-haul duty day that comes with them) apply. */
    public boolean splitSleeperAllowed;
    /** On-duty time not driving counts toward the 30-minute rest break. */
    public boolean flexibleRestBreakAllowed;
    public boolean exemptLogAllowed;
    public boolean adverseDrivingAllowed;
    /** Canadian team driving: the team split defaults and sections apply. */
    public boolean isExempt;
    /** The 30-minute break after 8 hours of driving is tracked. */
    public boolean breakRuleEnabled = true;
    /** A long enough off-duty period restarts the cycle. */
    public boolean resetsCycleOnExpiry = true;
    /** The licensed "cycle elapsing soon" notice of the available-hours report. */
    public boolean cycleElapsingSoonLicenseEnabled;
    /** State rulesets clear this when they do not follow the federal defaults. */
    public boolean useFederalDefaults = true;
}
