/*
 * Decides whether driver logs still count as exempt and resets to ExemptLogType(0) those whose
 * rule returns false. Exempt type codes 1, 2 and 3 select DefaultExemptRule, AirMile150Rule and
 * AirKm160Rule. Each rule's evaluateLog is checked against the current date passed through
 * DateFormats.adjustDate with 1. convertToExemptLog drives the flow: it updates the current log
 * and converts it if its rule fails. It then asks the rule for an exemption date and uses
 * getExemptLogDates to find earlier days that also fail. It converts each of those days, saves an
 * EmployeeLogRevision for it, and finally hands a LogSnapshot to
 * EmployeeLogEldUtils.snapshotConsumer.
 */
package app.eld.mandate;

import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogRevision;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import app.data.compliance.EmployeeLogFacade;
import app.data.dao.RevisionRepository;
import app.datastore.EmployeeLogService;
import app.logs.BaseController;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import app.logs.LogSnapshot;
import app.rules.AlertType;
import app.rules.CodedValue;
import app.rules.ExemptLogType;
import app.rules.RevisionType;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import solretix.AirKm160Rule;
import solretix.AirMile150Rule;
import solretix.DefaultExemptRule;
import solretix.ExemptionDateProvider;
import solretix.LogConversionRule;
import logging.Logger;

public final class ExemptLogConverter extends BaseController {
    /**
     * Log service taken from the provider's current session once, when the controller is built;
     * every log save in convertToExemptLog goes through it.
     */
    public final EmployeeLogService repository = ((CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession();

    /**
     * Returns true only for a non-standard log whose type code picks a rule and whose rule's
     * evaluateLog returns true.
     */
    public static boolean isExemptLog(EmployeeLog employeeLog) {
        LogConversionRule conversionRule;
        if (employeeLog.isStandardLogType()) {
            return false;
        }
        // Exempt log type codes 1..3 select the matching rule; any other code has none
        int logType = employeeLog.getExemptLogType().value;
        if (logType != 1) {
            if (logType != 2) {
                conversionRule = logType != 3 ? null : new AirKm160Rule();
            } else {
                conversionRule = new AirMile150Rule();
            }
        } else {
            conversionRule = new DefaultExemptRule();
        }
        if (conversionRule == null) {
            return false;
        }
        try {
            return conversionRule.evaluateLog(employeeLog, DateFormats.adjustDate(DateFormats.getCurrentDate(), 1));
        } catch (RuntimeException e) {
            // A rule that throws a RuntimeException is logged with no context and the log counts
            // as not exempt, so callers never see the exception.
            ErrorLogger.logError(null, e);
            return false;
        }
    }

    /**
     * Walks day by day from endDate back to startDate, both included, and collects the dates of
     * eligible logs whose rule returns false, newest first. Example: start Mon and end Wed check
     * Wed, Tue, then Mon; if only Tue fails, the result is [Tue]. If startDate is after endDate,
     * the loop never runs and the list is empty.
     */
    public static ArrayList getExemptLogDates(Date startDate, Date endDate) {
        ArrayList arrayList = new ArrayList();
        while (startDate.compareTo(endDate) <= 0) {
            // Days with no stored log are skipped without error.
            EmployeeLog findLogByDate = EmployeeLogFacade.getDefaultInstance().findLogByDate(endDate);
            if (findLogByDate != null && findLogByDate.isExemptLogEligible()) {
                int logType = findLogByDate.getExemptLogType().value;
                // Unlike isExemptLog, a type code outside 1..3 falls back to AirMile150Rule here,
                // so every eligible log is evaluated by some rule.
                LogConversionRule conversionRule = logType != 1 ? logType != 2 ? logType != 3 ? new AirMile150Rule() : new AirKm160Rule() : new AirMile150Rule() : new DefaultExemptRule();
                try {
                    if (!conversionRule.evaluateLog(findLogByDate, DateFormats.adjustDate(DateFormats.getCurrentDate(), 1))) {
                        arrayList.add(findLogByDate.getLogDate());
                    }
                } catch (RuntimeException e) {
                    // A throwing rule leaves that day out of the result and the walk goes on to
                    // the previous day.
                    ErrorLogger.logError(null, e);
                }
            }
            // Moving endDate rather than startDate is what keeps the results in descending date
            // order.
            endDate = DateFormats.addDays(endDate, -1);
        }
        return arrayList;
    }

    /**
     * Does nothing at all unless the current user is driving.
     */
    public final void convertToExemptLog(EmployeeLog employeeLog) {
        if (getCurrentUser().isDriving) {
            LogEntryController employeeLogFactory = new LogEntryController();
            boolean converted = false;
            EmployeeLog currentLog = employeeLogFactory.updateLog(getCurrentUser(), employeeLog, ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate());
            // The type is read before the log may be reset to 0 below, so earlier days are still
            // looked up with the log's original rule.
            CodedValue exemptLogType = currentLog.getExemptLogType();
            boolean isExemptLogEligible = currentLog.isExemptLogEligible();
            EmployeeLogService employeeLogService = this.repository;
            // The current log is converted only if it is eligible and its rule returns false.
            // Converting clears the session's exempt state, resets the ExemptDuty rule, logs a
            // trace and saves the log as type 0.
            if (isExemptLogEligible && !isExemptLog(currentLog)) {
                converted = true;
                SessionState.getInstance().exemptLogState = null;
                new ComplianceRuleRegistry();
                ComplianceRuleRegistry.findRule(AlertType.ExemptDuty).reset();
                ErrorLogger.logMessage(String.format(SessionState.getString(R.string.exemptLogConversionTrace), DateFormats.logDateFormat.format(currentLog.getLogDate())), false);
                currentLog.setExemptLogType(new ExemptLogType(0));
                employeeLogService.saveLogEvents(currentLog);
            }
            ArrayList<Date> exemptDates = new ArrayList<>();
            int logType = exemptLogType.value;
            // Type codes outside 1..3 give no provider, so no earlier days are checked.
            ExemptionDateProvider dateProvider = logType != 1 ? logType != 2 ? logType != 3 ? null : new AirKm160Rule() : new AirMile150Rule() : new DefaultExemptRule();
            if (dateProvider != null) {
                try {
                    Date exemptionDate = dateProvider.getExemptionDate(currentLog);
                    if (exemptionDate != null) {
                        // The range ends the day before the current log, so the current log,
                        // already handled above, is not counted again.
                        exemptDates = getExemptLogDates(exemptionDate, DateFormats.addDays(currentLog.getLogDate(), -1));
                    }
                } catch (RuntimeException e) {
                    ErrorLogger.logError(null, e);
                }
            }
            if (!exemptDates.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (Date date : exemptDates) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(date);
                    EmployeeLog findLogByDate = EmployeeLogFacade.getDefaultInstance().findLogByDate(date);
                    findLogByDate.setExemptLogType(new ExemptLogType(0));
                    employeeLogService.saveLogEvents(findLogByDate);
                    // A fresh UnidentifiedEventSubmitter supplies the current user's employee code
                    // and session for the revision and its log lines.
                    BaseController unidentifiedEventSubmitter = new UnidentifiedEventSubmitter();
                    EmployeeLogRevision employeeLogRevision = new EmployeeLogRevision();
                    employeeLogRevision.setEmployeeLogDate(findLogByDate.getLogDate());
                    employeeLogRevision.setEmployeeCode(unidentifiedEventSubmitter.getCurrentUser().driver.employeeCode);
                    employeeLogRevision.setRevisionType(new RevisionType(2));
                    Object[] objArr = new Object[3];
                    objArr[0] = employeeLogRevision.getEmployeeLogDate();
                    objArr[1] = employeeLogRevision.getEmployeeCode();
                    int revisionType = employeeLogRevision.getRevisionType().value;
                    String revisionTypeName;
                    // Type 2 is set just above, so this branch always yields ExemptLogConversion
                    // for these revisions.
                    if (revisionType == 1) {
                        revisionTypeName = "None";
                    } else if (revisionType == 2) {
                        revisionTypeName = "ExemptLogConversion";
                    } else {
                        revisionTypeName = "Null";
                    }
                    objArr[2] = revisionTypeName;
                    ErrorLogger.logMessage(String.format("EmployeeLogRevision created for logDate: {%s} employeeCode: %s revisionType %s.", objArr), false);
                    LogSession currentUser = unidentifiedEventSubmitter.getCurrentUser();
                    Logger.log("EmpLogRev", String.format("EmpLogRevisionFacade.Save empLogDate: %s empCode: %s empHomeTerm: %s Tz.default: %s", employeeLogRevision.getEmployeeLogDate(), currentUser.driver.employeeCode, currentUser.ruleSet.getName(), TimeZone.getDefault().getDisplayName()));
                    // One revision is saved per converted day, after that day's log has been saved
                    // as type 0.
                    new RevisionRepository(currentUser).save(employeeLogRevision);
                }
                // The summary message lists every converted date, joined by commas.
                ErrorLogger.logMessage(String.format(SessionState.getString(R.string.exemptLogPreviousLogsMessage), sb.toString()), false);
            }
            // A snapshot is sent only when something changed and a consumer is registered;
            // converted tells the consumer whether the current log itself was reset.
            if ((converted || !exemptDates.isEmpty()) && EmployeeLogEldUtils.snapshotConsumer != null) {
                LogSnapshot logSnapshot = new LogSnapshot(currentLog, exemptDates, converted);
                EmployeeLogEldUtils.snapshotConsumer.accept(logSnapshot);
            }
        }
    }
}
