/*
 * Checks an ELD event for missing required data and returns MISSING_REQUIRED_DATA_ELEMENTS or
 * null. validate picks an EventRule from the rules map by the event's type. The rule's
 * isIncomplete decides whether the event is set aside; only if it is not does the rule's validate
 * run, where true means data is missing. The base EventRule supplies shared checks for distance,
 * odometer, position and comment, and each subclass overrides validate, sometimes with
 * isIncomplete or hasNoPosition as well.
 */
package app.peltevia;

import android.text.TextUtils;

import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import app.eventlog.DutyContext;

import events.EventType;

import app.rules.DataDiagnostic;
import app.rules.DutyCodeValue;

import java.util.HashMap;

public final class EventValidator {
    /**
     * Raw map from EventType to rule, filled with six entries by the constructor; an event of any
     * other type finds no rule and gets null.
     */
    public final HashMap rules = new HashMap();

    public EventValidator() {
        this.rules.put(EventType.DutyStatusChange, new DutyStatusRule());
        this.rules.put(EventType.IntermediateLog, new IntermediateLogRule());
        this.rules.put(EventType.ChangeInDriversIndication, new ChangeInDriversRule());
        this.rules.put(EventType.LoginLogout, new LoginLogoutRule());
        this.rules.put(EventType.EnginePowerUpPowerDown, new EnginePowerRule());
        this.rules.put(EventType.Malfunction_DataDiagnosticDetection, new MalfunctionRule());
    }

    /**
     * Example: an automatically recorded DutyStatusChange with sequence id 5, a non-blank comment
     * and a context speed of 10 is not incomplete, and DutyStatusRule.validate returns true, so
     * the result is MISSING_REQUIRED_DATA_ELEMENTS. A null result covers no rule, a set-aside
     * event and a passing event alike.
     */
    public final DataDiagnostic validate(EmployeeLogEldEvent event, boolean boundByEngine, DutyContext dutyContext) {
        EventRule rule = (EventRule) this.rules.get(event.getEventType());
        if (rule != null) {
            // Events the rule sets aside get no diagnostic
            if (!rule.isIncomplete(dutyContext, event)) {
                if (rule.validate(event, boundByEngine, dutyContext)) {
                    return DataDiagnostic.MISSING_REQUIRED_DATA_ELEMENTS;
                }
                return null;
            }
            return null;
        }
        return null;
    }

    public static final class DutyStatusRule extends EventRule {
        @Override // app.peltevia.EventValidator.EventRule
        public final boolean needsComment(EmployeeLogEldEvent event) {
            return super.needsComment(event);
        }

        @Override // app.peltevia.EventValidator.EventRule
        public final boolean validate(EmployeeLogEldEvent event, boolean boundByEngine, DutyContext dutyContext) {
            if (event.isAutomaticallyRecorded()) {
                return true;
            }
            if (!boundByEngine || event.hasRelatedEventId()) {
                return false;
            }
            return true;
        }
    }

    public static final class IntermediateLogRule extends EventRule {
        @Override // app.peltevia.EventValidator.EventRule
        public final boolean validate(EmployeeLogEldEvent event, boolean boundByEngine, DutyContext dutyContext) {
            return !event.hasMandateGpsLocation();
        }
    }

    public static final class ChangeInDriversRule extends EventRule {
        @Override // app.peltevia.EventValidator.EventRule
        public final boolean validate(EmployeeLogEldEvent event, boolean boundByEngine, DutyContext dutyContext) {
            if (needsComment(event)) {
                return true;
            }
            if (!event.hasRelatedEventId() && !event.hasLogRemark()) {
                return true;
            }
            return false;
        }
    }

    public static final class LoginLogoutRule extends EventRule {
        @Override // app.peltevia.EventValidator.EventRule
        public final boolean validate(EmployeeLogEldEvent event, boolean boundByEngine, DutyContext dutyContext) {
            if (isMissingDistance(event) || event.isRequiresManualLocation() || isOdometerMissing(dutyContext, event)) {
                return true;
            }
            return false;
        }
    }

    public static final class EnginePowerRule extends EventRule {
        @Override // app.peltevia.EventValidator.EventRule
        public final boolean validate(EmployeeLogEldEvent event, boolean boundByEngine, DutyContext dutyContext) {
            if (!event.hasMandateGpsLocation() || isMissingDistance(event) || event.isRequiresManualLocation() || isOdometerMissing(dutyContext, event)) {
                return true;
            }
            return false;
        }

        @Override // app.peltevia.EventValidator.EventRule
        public final boolean hasNoPosition(DutyContext dutyContext, EmployeeLogEldEvent event) {
            return (event.getEventCode() == 1 || event.getEventCode() == 2) && (dutyContext == null || !(dutyContext.speedMph > 0.0f));
        }
    }

    public static final class MalfunctionRule extends EventRule {
        @Override // app.peltevia.EventValidator.EventRule
        public final boolean validate(EmployeeLogEldEvent event, boolean boundByEngine, DutyContext dutyContext) {
            if (isMissingDistance(event) || isOdometerMissing(dutyContext, event)) {
                return true;
            }
            return false;
        }

        @Override // app.peltevia.EventValidator.EventRule
        public final boolean isIncomplete(DutyContext dutyContext, EmployeeLogEldEvent event) {
            boolean incomplete = super.isIncomplete(dutyContext, event);
            if (incomplete) {
                return incomplete;
            }
            return event.getEventCode() == 3 || event.getEventCode() == 4;
        }
    }

    public static abstract class EventRule {
        public abstract boolean validate(EmployeeLogEldEvent event, boolean boundByEngine, DutyContext dutyContext);

        /**
         * Zero miles counts as present; only null or a negative value is missing.
         */
        public static boolean isMissingDistance(EmployeeLogEldEvent logEvent) {
            return logEvent.getAccumulatedVehicleMiles() == null || logEvent.getAccumulatedVehicleMiles().floatValue() < 0.0f;
        }

        /**
         * True for a present context whose speed is 0, negative or NaN, since each fails the > 0
         * test; a null context gives false here.
         */
        public boolean hasNoPosition(DutyContext dutyContext, EmployeeLogEldEvent event) {
            return dutyContext != null && !(dutyContext.speedMph > 0.0f);
        }

        /**
         * Checks run in order: a sequence id of 0 or below, then a null or blank comment, then the
         * position test, and the first that holds sets the event aside. Example: sequence id 7
         * with comment "  " trims to empty, so the event is set aside before position is looked
         * at.
         */
        public boolean isIncomplete(DutyContext dutyContext, EmployeeLogEldEvent event) {
            if (event.getEventSequenceIDNumber() <= 0) {
                return true;
            }
            if (event.getEventComment() == null || event.getEventComment().trim().length() == 0) {
                return true;
            }
            return hasNoPosition(dutyContext, event);
        }

        /**
         * Example: 5.0 km with an empty location description gives true, while 4.9 km gives false.
         * A null distance returns false before the description is read, and NaN fails the >= test
         * and gives false.
         */
        public boolean needsComment(EmployeeLogEldEvent event) {
            if (event.getDistanceKilometers() == null) {
                return false;
            }
            if (!(event.getDistanceKilometers().floatValue() >= 5.0f) || !TextUtils.isEmpty(event.getDriversLocationDescription())) {
                return false;
            }
            return true;
        }

        /**
         * A null context never counts as missing. Duty code values 9, 10, 11, 13 and 14 need an
         * odometer reading of zero or more, while 12 and every other value return false.
         */
        public static boolean isOdometerMissing(DutyContext dutyContext, EmployeeLogEldEvent event) {
            if (dutyContext == null) {
                return false;
            }
            switch (new DutyCodeValue(dutyContext.status).value) {
                case 9:
                case 10:
                case 11:
                case 13:
                case 14:
                    return event.getOdometerKilometers() == null || event.getOdometerKilometers().doubleValue() < 0.0d;
                case 12:
                default:
                    return false;
            }
        }
    }
}
