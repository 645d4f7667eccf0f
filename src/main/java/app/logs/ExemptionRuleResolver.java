/*
 * Picks the handler for whichever special duty mode is currently visible, checking the modes in a
 * fixed order.
 */
package app.logs;

import app.datastore.LogEventHandler;
import app.eld.mandate.HyrailStatusHandler;
import app.eld.mandate.NonRegulatedStatusHandler;
import app.eld.mandate.PersonalConveyanceStatusHandler;
import app.eld.mandate.YardMoveController;
import app.rules.DutyType;

import java.util.Iterator;
import java.util.LinkedHashMap;

public final class ExemptionRuleResolver {

    /**
     * Insertion order matters: iteration runs personal conveyance, hyrail, non-regulated, then
     * yard move, so when several are visible the earliest one wins.
     */
    public static final LinkedHashMap rulesByType = new LinkedHashMap();

    static {
        rulesByType.put(DutyType.PERSONALCONVEYANCE, new PersonalConveyanceStatusHandler());
        rulesByType.put(DutyType.HYRAIL, new HyrailStatusHandler());
        rulesByType.put(DutyType.NONREGULATED, new NonRegulatedStatusHandler());
        rulesByType.put(DutyType.YARDMOVE, new YardMoveController());
    }

    /**
     * Returns the first handler whose isVisible is true, or null when none is visible.
     */
    public static LogEventHandler findApplicableRule() {
        Iterator iterator = rulesByType.values().iterator();
        Object rule;

        do {
            if (!iterator.hasNext()) {
                return null;
            }

            rule = iterator.next();
        } while (!((LogEventHandler) rule).isVisible());

        return (LogEventHandler) rule;
    }
}
