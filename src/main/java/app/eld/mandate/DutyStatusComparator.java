package app.eld.mandate;

import java.util.Comparator;

import app.datastore.DriverProfile;
import app.rules.AlertType;

/**
 * Orders rules by deadline (priority), then by warning time (secondary priority), with null values sorting last.
 */
public final class DutyStatusComparator implements Comparator {
    public final ComplianceRuleRegistry ruleRegistry;

    public DutyStatusComparator(ComplianceRuleRegistry complianceRuleRegistry) {
        this.ruleRegistry = complianceRuleRegistry;
    }

    @Override
    public final int compare(Object left, Object right) {
        DriverProfile first = (DriverProfile) left;
        DriverProfile second = (DriverProfile) right;
        this.ruleRegistry.getClass();
        // A null sorts after any non-null value, both here and for secondary priority.
        if(first.getDeadline() == null && second.getDeadline() != null) {
            return 1;
        }
        if(first.getDeadline() != null && second.getDeadline() == null) {
            return -1;
        }
        if(first.getDeadline() == null && second.getDeadline() == null) {
            return 0;
        }
        // on equal priority the exempt duty rule goes first
        if(first.getDeadline().compareTo(second.getDeadline()) == 0) {
            // Compared by identity, so only the instance held in the registry matches.
            DriverProfile exemptRule = ComplianceRuleRegistry.findRule(AlertType.ExemptDuty);
            if(first == exemptRule) {
                return -1;
            }
            if(second == exemptRule) {
                return 1;
            }
        }
        int deadlineOrder = first.getDeadline().compareTo(second.getDeadline());
        if(deadlineOrder != 0) {
            return deadlineOrder;
        }
        // When both secondary priorities are set they decide the order among equal primary priorities.
        if(first.getWarningTime() == null && second.getWarningTime() != null) {
            return 1;
        }
        if(first.getWarningTime() != null && second.getWarningTime() == null) {
            return -1;
        }
        if(first.getWarningTime() != null && second.getWarningTime() != null) {
            return first.getWarningTime().compareTo(second.getWarningTime());
        }
        // Reached only when neither side has a secondary priority.
        return first.getDeadline().compareTo(second.getDeadline());
    }
}
