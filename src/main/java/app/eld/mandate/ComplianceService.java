package app.eld.mandate;

import app.eventlog.DutyContext;
import app.logs.LogSession;
import app.rules.ComplianceType;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.TripInformation;

import events.ClaimMode;
import events.DriverProvision;

import java.util.Date;
import java.util.Set;

/**
 * The compliance side of the log controller (EmployeeLogEldMandateController implements it):
 * records and clears malfunction / data-diagnostic status changes on a log.
 */
public interface ComplianceService {
    /** Records the start of the compliance malfunction (status change type 1) on the log at the time. */
    void saveStatusChangeType1(EmployeeLog log, Date eventDateTime, ComplianceType complianceType);

    /** Records the end of the compliance malfunction (status change type 2) on the log at the time. */
    void saveStatusChangeType2(EmployeeLog log, Date eventDateTime, ComplianceType complianceType);

    EmployeeLogEldEvent saveEldEvent(EmployeeLogEldEvent eldEvent, DriverProvision driverProvision, Date lastEventDateTime, ClaimMode claimMode);

    EmployeeLog getLogAtDate(LogSession user, Date date);

    EmployeeLog getLogForUser2(LogSession user);

    void saveLogEvents(EmployeeLog log);

    DutyContext getEventsController();

    Double getEngineRunHours();

    void setEventSpeed(DutyContext context, EmployeeLogEldEvent event);

    void setEventComment(DutyContext ctxt, EmployeeLogEldEvent activeEvent);

    void applyTripInformation(EmployeeLogEldEvent newEventObj, TripInformation tripInfo, DutyContext statusRecord);

    boolean createEventIfNeeded(EmployeeLog log, boolean checkWorkedHours, EmployeeLogEldEvent event, DutyContext statusRecord);

    Set<ComplianceType> getComplianceStatusKeys(EmployeeLog log, LogSession session);

    void createMalfunctionOrDataDiagnosticEvent(EmployeeLog log, Date ts, int eventCode, String diagnosticCode, long elapsedTime);
}
