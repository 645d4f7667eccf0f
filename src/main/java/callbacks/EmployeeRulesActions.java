package callbacks;

/** EmployeeRules as the host of its fragment's buttons. */
public interface EmployeeRulesActions {
    /** Done: back to the main duty screen. */
    void goToRodsEntry();

    /** Downloads the driver's rules from the server again. */
    void startRulesSync();

    /** Opens the ruleset change. */
    void openChangeRuleset();
}
