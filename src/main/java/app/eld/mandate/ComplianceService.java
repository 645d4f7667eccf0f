package app.eld.mandate;

import app.rules.ComplianceType;

import com.milafen.kmbapi.proxydata.EmployeeLog;

import java.util.Date;

/**
 * The compliance side of the log controller (EmployeeLogEldMandateController implements it):
 * records and clears malfunction / data-diagnostic status changes on a log.
 */
public interface ComplianceService {
    /** Records the start of the compliance malfunction (status change type 1) on the log at the time. */
    void saveStatusChangeType1(EmployeeLog log, Date eventDateTime, ComplianceType complianceType);

    /** Records the end of the compliance malfunction (status change type 2) on the log at the time. */
    void saveStatusChangeType2(EmployeeLog log, Date eventDateTime, ComplianceType complianceType);
}
