/*
 * Detects and clears positioning malfunctions in real time. Events of type 24 are recorded into a
 * DutyPeriodTracker held in SessionState, and post compares its elapsed error minutes with the
 * threshold. Reaching the threshold with no existing positioning change for the log records a
 * malfunction and marks positioning events; falling below it while a change is present clears that
 * change for every logged-in user. Dependencies are re-read from SessionState on each init,
 * onPacket and post, so this object follows the session's current log and tracker. Once device
 * time passes one day after the tracker's window start, handleTransition clears a malfunction
 * still active from the previous window and starts a new tracker. post does nothing unless the ELD
 * is connected and the active log belongs to today.
 */
package realtime;

import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import app.eld.DutyPeriodTracker;
import app.eld.EobrReader;
import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.logs.LogSession;
import app.recovery.RealtimeProcess;
import app.rules.ComplianceType;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import app.timesync.TimeKeeper;

import app.eventlog.DutyEvent;
import app.rules.EventCode;
import app.eventlog.FaultType;
import app.eventlog.GpsFault;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class PositionMalfunctionProcess implements RealtimeProcess {
    /**
     * Mirrors SessionState.positionErrorAccumulator; setErrorAccumulator changes both together.
     */
    public DutyPeriodTracker errorAccumulator;
    public EmployeeLogEldMandateController complianceController;
    public EmployeeLog employeeLog;
    /**
     * Minutes of accumulated error that trigger a malfunction; it is also the level below which an
     * existing malfunction is cleared.
     */
    public final int thresholdMinutes;
    public TimeKeeper timekeeper;

    public PositionMalfunctionProcess(int thresholdMinutes) {
        this.thresholdMinutes = thresholdMinutes;
    }

    /**
     * Saves a type 2 change, timestamped clearedAt, for each logged-in user whose log for logDate
     * has an active positioning change from this ELD unit. Any failure ends the loop and is only
     * logged, so users after the failing one stay unchanged.
     */
    public final void clearMalfunction(Date logDate, Date clearedAt) {
        try {
            EmployeeLogEldMandateController employeeLogEldMandateController = this.complianceController;
            ComplianceType complianceType = ComplianceType.POSITIONING_COMPLIANCE;
            for (LogSession logSession : SessionState.getInstance().users) {
                EmployeeLog loadLog = employeeLogEldMandateController.loadLog(logSession, logDate);
                // Users whose log has no active positioning change for this unit are skipped.
                if (employeeLogEldMandateController.isChangeActiveForLog(loadLog, complianceType, employeeLogEldMandateController.getEobrReader().getDeviceUnitId(), false)) {
                    employeeLogEldMandateController.saveStatusChangeType2(loadLog, clearedAt, complianceType);
                }
            }
            ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.Post - clearMalfunctionForLoggedInUsers called at " + clearedAt.toString() + " for log date: " + logDate.toString(), false);
        } catch (Throwable th) {
            ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.clearMalfunction Unable to clear malfunction:\n" + th.getMessage(), false);
        }
    }

    /**
     * Loads the controller once, then re-reads the current log, tracker and timekeeper on every
     * call, so a tracker replaced in SessionState or a new login is picked up.
     */
    public final void ensureDependencies() {
        if (this.complianceController == null) {
            this.complianceController = ((AppContext) AppContext.getInstance()).getEldMandateController();
        }
        this.complianceController = this.complianceController;
        this.employeeLog = SessionState.getInstance().currentLog;
        this.errorAccumulator = SessionState.getInstance().positionErrorAccumulator;
        this.timekeeper = DeviceTimeKeeper.getInstance();
    }

    /**
     * The cast requires the timekeeper to be a DeviceTimeKeeper.
     */
    public final DateTime getCurrentDateTime() {
        return ((DeviceTimeKeeper) this.timekeeper).currentTime();
    }

    /**
     * Closes the previous window and opens the next. If positioning was still active since the old
     * window start, that day's log is cleared at the transition time; then a tracker starting one
     * day after the old start replaces the current one. Any failure is logged and leaves the old
     * tracker in place, so the next post tries the transition again.
     */
    public final void handleTransition() {
        Date transitionDate = getCurrentDateTime().toDate();
        ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.handleTransition Handling transition at " + transitionDate.toString(), false);
        try {
            // Looks at events from the old window start up to now; a malfunction that was cleared,
            // or never raised, in that span needs no clearing.
            if (hasPositioningConnectionEvent(this.errorAccumulator.limit)) {
                EmployeeLog loadLog = this.complianceController.loadLog(SessionState.getInstance().getCurrentUser(), this.errorAccumulator.limit.toDate());
                if (loadLog != null) {
                    clearMalfunction(loadLog.getLogDate(), transitionDate);
                    ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.handleTransition clearMalfunction called for PREVIOUS day's log, called at: " + transitionDate + " for log date: " + loadLog.getLogDate(), false);
                }
            }
            // Windows stay back to back: an old start of day 1 00:00 gives a new start of day 2
            // 00:00, whatever the current time.
            DutyPeriodTracker dutyPeriodTracker = new DutyPeriodTracker(new DateTime(this.errorAccumulator.limit.plusDays(1)), new EventCode(24), new ArrayList(Arrays.asList(new FaultType[]{GpsFault.GPS_FAULT})), this.timekeeper);
            // Seeds the new tracker with the old tracker's last event so that its state continues
            // across the boundary.
            dutyPeriodTracker.recordEvent(this.errorAccumulator.lastEvent);
            ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.handleTransition updateErrorAccumulator with previous event at : " + transitionDate + " for errorAccumulator.getPreviousEvent().timeCodeAsDate: " + this.errorAccumulator.lastEvent.getTimestamp().toString(), false);
            setErrorAccumulator(dutyPeriodTracker);
        } catch (Throwable th) {
            ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.handleTransition Unable to transition accumulator:\n" + th.getMessage(), false);
        }
    }

    /**
     * Returns whether this device's positioning malfunction was still active, judged by the events
     * from dateTime up to now.
     */
    public final boolean hasPositioningConnectionEvent(DateTime dateTime) {
        DateTime now = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime();
        LogSession currentUser = SessionState.getInstance().getCurrentUser();
        ArrayList malfunctionEvents = EmployeeLogEldMandateController.getMalfunctionEvents(dateTime, now, currentUser);
        // The newest positioning event of this device decides: code 1 means active, code 2 means cleared.
        for (int index = malfunctionEvents.size() - 1; index >= 0; index--) {
            EmployeeLogEldEvent employeeLogEldEvent = (EmployeeLogEldEvent) malfunctionEvents.get(index);
            // Only events with the positioning diagnostic code and a unit id equal, ignoring case,
            // to this reader's id are considered; other events are passed over and the search
            // continues.
            if (ComplianceType.POSITIONING_COMPLIANCE.code.equals(employeeLogEldEvent.getDiagnosticCode()) && employeeLogEldEvent.getEobrId() != null && employeeLogEldEvent.getEobrId().compareToIgnoreCase(EobrReader.getInstance().getDeviceUnitId()) == 0) {
                if (employeeLogEldEvent.getEventCode() == 1) {
                    return true;
                }
                if (employeeLogEldEvent.getEventCode() == 2) {
                    return false;
                }
            }
        }
        // When no event decides, including when the list is empty, the malfunction counts as not
        // active.
        return false;
    }

    /**
     * Keeps this field and SessionState pointing at the same tracker. The log line reports the new
     * window start and whether segmentStart is set.
     */
    public final void setErrorAccumulator(DutyPeriodTracker dutyPeriodTracker) {
        try {
            this.errorAccumulator = dutyPeriodTracker;
            SessionState.getInstance().positionErrorAccumulator = dutyPeriodTracker;
            ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.setErrorAccumulator Accumulator set at " + getCurrentDateTime().toString() + " New watchWindowStart is: " + dutyPeriodTracker.limit.toString() + " error state is " + (dutyPeriodTracker.segmentStart != null), false);
        } catch (Throwable th) {
            ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.setErrorAccumulator Unable to set error accumulator:\n" + th.getMessage(), false);
        }
    }

    @Override
    public final ComplianceType getComplianceType() {
        return ComplianceType.POSITIONING_COMPLIANCE;
    }

    @Override
    public final void init() {
        ensureDependencies();
    }

    @Override
    public final void onPacket(DutyEvent dutyEvent) {
        ensureDependencies();
        // Only type 24 events count. The event is recorded before post so that the evaluation
        // includes it.
        if (dutyEvent.eventType == 24 && this.errorAccumulator != null) {
            this.errorAccumulator.recordEvent(dutyEvent);
            post();
        }
    }

    @Override
    public final void post() {
        boolean isCurrentLog;
        // Without an ELD connection nothing is evaluated, not even the daily transition.
        if (!com.milafen.kmb.EldConnection.isConnected()) {
            return;
        }
        ensureDependencies();
        boolean reachedLimit = false;
        // If any dependency is null, post logs which ones are missing and stops.
        boolean hasNullDependencies = (this.errorAccumulator != null && this.complianceController != null && this.employeeLog != null && this.timekeeper != null) ? false : true;
        if (hasNullDependencies) {
            ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.post hasNullDependencies: YES  errorAccumulator is null? " + (this.errorAccumulator == null) + " employeeLog is null? " + (this.employeeLog == null) + " eldMandateController is null? " + (this.complianceController == null) + " timekeeper is null? " + (this.timekeeper == null), false);
            return;
        }
        // For example, a window that starts at day 1 00:00 transitions only once device time is
        // after day 2 00:00.
        boolean shouldTransition = getCurrentDateTime().isAfter(this.errorAccumulator.limit.plusDays(1));
        if (shouldTransition) {
            ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.shouldTransitionAccumulator: YES at currentDateTime: " + getCurrentDateTime().toString() + " The currentDateTime is after watchWindowStart plus one day: " + this.errorAccumulator.limit.plusDays(1), false);
        }
        if (shouldTransition) {
            try {
                // Evaluation continues after a transition, now against the new tracker that
                // handleTransition installed.
                handleTransition();
            } catch (Throwable th) {
                ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.post Unable to handle 24 hour transition:\n" + th.getMessage(), false);
            }
        }
        TimeKeeper timeKeeper = this.timekeeper;
        TimeZone zone = SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone();
        Date now = ((DeviceTimeKeeper) this.timekeeper).currentTime().toDate();
        Date startOfDay = ((DeviceTimeKeeper) timeKeeper).startOfDay(now, zone);
        EmployeeLog currentLog = SessionState.getInstance().getCurrentUser().findActiveLog();
        // The active log counts as current only when its log date equals the start of today in the
        // user's time zone. A null start of day or a missing active log also stops post.
        if (startOfDay == null || currentLog == null || startOfDay.compareTo(currentLog.getLogDate()) != 0) {
            isCurrentLog = false;
        } else {
            isCurrentLog = true;
        }
        if (!isCurrentLog) {
            ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.isCurrentEmployeeLogInGlobalContext : NO current date without time: " + startOfDay + " GlobalState currentUser.currentEmployeeLog available? : " + (SessionState.getInstance().getCurrentUser().findActiveLog() != null) + " but currentUsers.currentEmployeeLog.LogDate is: " + (currentLog != null ? currentLog.getLogDate() : null), false);
        }
        if (!isCurrentLog) {
            return;
        }
        EmployeeLogEldMandateController employeeLogEldMandateController = this.complianceController;
        EmployeeLog log = this.employeeLog;
        ComplianceType complianceType = ComplianceType.POSITIONING_COMPLIANCE;
        // An existing positioning change for the log blocks creating another one.
        boolean hasOverlap = employeeLogEldMandateController.hasOverlap(log, complianceType);
        int limitMinutes = this.thresholdMinutes;
        if (this.errorAccumulator.getElapsed().getStandardMinutes() >= Duration.standardMinutes((long) limitMinutes).getStandardMinutes()) {
            reachedLimit = true;
        }
        // Example with a threshold of 60: 75 elapsed minutes and no existing change create a
        // malfunction, while 40 minutes with a change present clear it further below.
        boolean shouldCreate = !hasOverlap && reachedLimit;
        if (shouldCreate) {
            ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.shouldCreateMalfunction: YES Error Accumulation Minutes: " + this.errorAccumulator.getElapsed().getStandardMinutes() + " are greater than or equal to the duration limit of: " + Duration.standardMinutes((long) limitMinutes).getStandardMinutes() + " minutes.", false);
        }
        if (shouldCreate) {
            Date createdAt = getCurrentDateTime().toDate();
            ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.post - createMalfunction called at: " + createdAt.toString(), false);
            try {
                Date updatedAt = getCurrentDateTime().toDate();
                // Records the malfunction at the current time if none exists, then marks
                // positioning events as of a second clock reading; a failure in either step is
                // only logged.
                this.complianceController.recordMalfunctionIfAbsent(createdAt, complianceType);
                ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.Post - createMalfunctionForLoggedInUsers called at " + createdAt.toString(), false);
                this.complianceController.markPositioningEventsDone(updatedAt);
                ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.Post - updateUnidentifiedEventsPositionCodesToMalfunction called at " + createdAt.toString(), false);
            } catch (Throwable th) {
                ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.createMalfunction Unable to create malfunction:\n" + th.getMessage(), false);
            }
        }
        // Re-queried because a create just above may have added a change. Clearing needs elapsed
        // minutes below the threshold, which is the opposite of the create test.
        boolean hasOverlap2 = this.complianceController.hasOverlap(this.employeeLog, ComplianceType.POSITIONING_COMPLIANCE);
        boolean belowLimit = this.errorAccumulator.getElapsed().getStandardMinutes() < Duration.standardMinutes((long) limitMinutes).getStandardMinutes();
        boolean shouldClear = hasOverlap2 && belowLimit;
        if (shouldClear) {
            ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.shouldClearMalfunction: YESError Accumulation Minutes: " + this.errorAccumulator.getElapsed().getStandardMinutes() + " are less than the duration limit of: " + Duration.standardMinutes((long) limitMinutes).getStandardMinutes() + " minutes.", false);
        }
        if (shouldClear) {
            Date clearedAt = getCurrentDateTime().toDate();
            ErrorLogger.logMessage("PositionMalfunctionRealtimeProcess.post - clearMalfunction called at: " + getCurrentDateTime().toString(), false);
            // Clears the change for the current log's date across all logged-in users through
            // clearMalfunction.
            clearMalfunction(this.employeeLog.getLogDate(), clearedAt);
        }
    }
}
