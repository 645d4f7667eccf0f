package callbacks;

import app.eld.mandate.EmployeeRuleHelper;

/** The rules helper of the EmployeeRules screen. */
public interface EmployeeRulesControllerMethods {
    EmployeeRuleHelper getController();
}
