/*
 * Turns status-bearing duty events into power compliance malfunction records. Events feed a
 * PowerErrorAccumulator that covers one day, starting at the start of day under the current user's
 * rule set. When the accumulator reports a malfunction, a type-1 status change is saved unless a
 * matching one exists, and recording is set. An event past the window's limit first closes any
 * recorded malfunction with a type-2 change at the limit time, then starts a new window for the
 * event's own day.
 */
package app.eld;

import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.rules.ComplianceType;
import app.state.SessionState;

import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;

import app.eventlog.DutyEvent;

import java.util.Date;

import org.joda.time.DateTime;

import app.rules.EventCode;

final public class PowerComplianceMonitor {

    public PowerErrorAccumulator accumulator;
    final public EmployeeLogEldMandateController eldService;
    public boolean recording;

    public PowerComplianceMonitor() {
        AppContext context = (AppContext) AppContext.getInstance();
        eldService = context.getMandateController();
    }

    /**
     * Does nothing unless a type-1 record was saved, and recording is cleared even when saving the
     * closing record throws.
     */
    public void finishPowerEvent() {
        if (recording) {
            Date eventTime = accumulator.limitTime.toDate();
            ComplianceType type = ComplianceType.POWER_COMPLIANCE;
            boolean found = eldService.hasMatchingMalfunction(eventTime, new EventCode(2), null, type);
            if (found == false) {
                try {
                    eldService.saveStatusChangeType2(null, accumulator.limitTime.toDate(), type);
                } catch (Throwable t) {
                    ErrorLogger.logException(null, t);
                }
            }
            recording = false;
        }
    }

    public void processEvent(DutyEvent current) {
        ComplianceType type = ComplianceType.POWER_COMPLIANCE;
        EmployeeLogEldMandateController eld = eldService;
        if (current.hasStatus()) {
            if (accumulator == null) {
                /* not started yet */
                DateTime startTime = EmployeeLogEldUtils.toStartOfDayDateTime(new DateTime(current.timestamp), SessionState.getInstance().getCurrentUser().ruleSet);
                accumulator = new PowerErrorAccumulator(startTime);
            }
            // Only strictly later events start a new window: with a window starting at midnight,
            // an event at exactly the next midnight still counts toward the old day. Skipped days
            // are not filled, because the new window starts at the event's own day.
            if (current.timestamp > accumulator.limitTime.getMillis()) {
                /* done with this one */
                finishPowerEvent();
                DateTime startTime = EmployeeLogEldUtils.toStartOfDayDateTime(new DateTime(current.timestamp), SessionState.getInstance().getCurrentUser().ruleSet);
                accumulator = new PowerErrorAccumulator(startTime);
            }

            accumulator.processEvent(current);

            // If a matching malfunction already exists, recording stays false and the check
            // repeats on later events.
            if (recording == false && accumulator.isMalfunctioning()) {
                try {
                    Date date = accumulator.lastEvent.getDate();
                    boolean found = eld.hasMatchingMalfunction(date, new EventCode(1), null, type);
                    if (found == false) {
                        eldService.saveStatusChangeType1(null, date, type);
                        recording = true;
                    }
                } catch (Throwable t) {
                    ErrorLogger.logException(null, t);
                }
            }

        }
    }
}
