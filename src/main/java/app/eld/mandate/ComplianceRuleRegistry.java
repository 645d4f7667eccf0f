/*
 * Keeps one process-wide list of compliance alert rules and looks rules up by their alert mode.
 * Only the first constructor call builds the list: three rules always, plus seven more when the
 * trip cache has canadianMandate set at that moment. Later constructions leave the list as it is.
 * The static methods need that first construction, because rules is null until then.
 */
package app.eld.mandate;

import java.util.ArrayList;

import cydanex.Day2DeferralAlert;
import cydanex.DailyDutyAlert;
import cydanex.DrivingAlert;
import cydanex.ExemptDutyAlert;
import cydanex.LogDayDutyAlert;
import cydanex.LogDayOffDutyAlert;
import cydanex.RestBreakAlert;
import cydanex.WeeklyDutyAlert;
import cydanex.WeeklyElapsedAlert;
import cydanex.WorkshiftElapsedAlert;
import app.datastore.DriverProfile;
import app.rules.AlertType;
import app.state.SessionState;

public final class ComplianceRuleRegistry {
    /**
     * Raw list whose elements findRule casts to DriverProfile, so anything else stored here makes
     * a lookup throw ClassCastException.
     */
    public static ArrayList rules;

    public ComplianceRuleRegistry() {
        if(ComplianceRuleRegistry.rules == null) {
            ComplianceRuleRegistry.rules = new ArrayList();
            ComplianceRuleRegistry.rules.add(new DrivingAlert());
            ComplianceRuleRegistry.rules.add(new RestBreakAlert());
            ComplianceRuleRegistry.rules.add(new ExemptDutyAlert());
            if(SessionState.getInstance().getTripCache().canadianMandate) {
                ComplianceRuleRegistry.rules.add(new DailyDutyAlert());
                ComplianceRuleRegistry.rules.add(new LogDayDutyAlert());
                ComplianceRuleRegistry.rules.add(new WorkshiftElapsedAlert());
                ComplianceRuleRegistry.rules.add(new WeeklyDutyAlert());
                ComplianceRuleRegistry.rules.add(new WeeklyElapsedAlert());
                ComplianceRuleRegistry.rules.add(new LogDayOffDutyAlert());
                ComplianceRuleRegistry.rules.add(new Day2DeferralAlert());
            }
        }
    }

    /**
     * Advances the level of the matching rule; an alert type with no registered rule is silently
     * ignored.
     */
    public static void runRule(AlertType rule) {
        DriverProfile dailyComplianceComputer = ComplianceRuleRegistry.findRule(rule);
        if(dailyComplianceComputer == null) {
            return;
        }

        dailyComplianceComputer.advanceLevel();
    }

    /**
     * Linear scan that returns the first rule whose getMode() is the same value as alert, compared
     * with ==, or null when none matches.
     */
    public static DriverProfile findRule(AlertType alert) {
        for(Object object: rules) {
            DriverProfile iComplianceRule = (DriverProfile)object;
            if(iComplianceRule.getMode() == alert) {
                return iComplianceRule;
            }
        }

        return null;
    }

    /**
     * Clears the deadline and level of the rule with the given alert type, if one is registered.
     */
    public static void clearTimer(AlertType alert) {
        DriverProfile rule = ComplianceRuleRegistry.findRule(alert);
        if(rule != null) {
            rule.reset();
        }
    }
}
