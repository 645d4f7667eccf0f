/*
 * Raises power-compliance malfunctions from power-fault events. Fault events feed a
 * PowerErrorAccumulator shared through SessionState.syncState, and post saves a type 1 change once
 * per period when the accumulator reports a malfunction, skipping the save if a matching
 * malfunction already exists. init supplies the controller and timekeeper, while onLogin and
 * onLogout set and drop the log and accumulator, so nothing is evaluated between a logout and the
 * next login. One day after the accumulator's start, the period rolls over to a new accumulator.
 */
package realtime;

import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;

import app.eld.EobrReader;
import app.eld.PowerErrorAccumulator;
import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.logs.LogSession;
import app.recovery.EobrConnectionAwareRealtimeProcess;
import app.recovery.RealtimeProcess;
import app.rules.ComplianceType;
import app.rules.TimeZoneHolder;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import app.timesync.TimeKeeper;

import app.eventlog.DutyEvent;
import app.rules.EventCode;

import java.util.Date;

import org.joda.time.DateTime;

/**
 * Tracks power-event malfunctions for the logged-in driver: the log and accumulator are taken at
 * the login and when the ELD connects with a driver logged in, and dropped on logout and when it
 * goes offline.
 */
public final class PowerMalfunctionProcess implements RealtimeProcess, EobrConnectionAwareRealtimeProcess {
    /**
     * True once the log is known to have a power change, either from onLogin's overlap check or
     * from a save in post; reset at logout and at rollover.
     */
    public boolean complianceChecked;
    public EmployeeLogEldMandateController complianceController;
    public EmployeeLog employeeLog;
    public PowerErrorAccumulator powerAccumulator;
    public TimeKeeper timekeeper;

    /**
     * Re-reads the accumulator from SessionState only while it is null. It returns true when any
     * dependency is missing, which makes onPacket and post do nothing.
     */
    public final boolean hasNullDependencies() {
        if (this.powerAccumulator == null) {
            this.powerAccumulator = SessionState.getInstance().syncState;
        }
        return this.powerAccumulator == null || this.complianceController == null || this.employeeLog == null || this.timekeeper == null;
    }

    @Override
    public final ComplianceType getComplianceType() {
        return ComplianceType.POWER_COMPLIANCE;
    }

    @Override
    public final void init() {
        // The log is not set here; until onLogin runs, hasNullDependencies reports a missing
        // dependency.
        this.complianceController = ((AppContext) AppContext.getInstance()).getEldMandateController();
        this.timekeeper = DeviceTimeKeeper.getInstance();
    }

    /**
     * Has no work of its own; RealtimeManager calls onLogin right after it when a log is current.
     */
    @Override
    public final void onEobrConnect() {
    }

    @Override
    public final void onLogin() {
        this.powerAccumulator = SessionState.getInstance().syncState;
        this.employeeLog = SessionState.getInstance().currentLog;
        // The current log is read without a null check here; the manager's connect handling calls
        // this only when SessionState has a current log.
        this.complianceChecked = this.complianceController.hasOverlap(this.employeeLog, ComplianceType.POWER_COMPLIANCE);
    }

    @Override
    public final void onLogout() {
        this.powerAccumulator = null;
        this.employeeLog = null;
        this.complianceChecked = false;
    }

    @Override
    public final void onPacket(DutyEvent dutyEvent) {
        // Only power-fault events are processed, and each is processed before post so that the
        // evaluation sees it.
        if (dutyEvent.isPowerFault() && !hasNullDependencies()) {
            this.powerAccumulator.processEvent(dutyEvent);
            post();
        }
    }

    @Override
    public final void post() {
        if (EobrReader.isReadingHistorical() || hasNullDependencies()) {
            return;
        }
        // The period ends a day after its start: a still-active malfunction refreshes power events
        // at end of day. Then a new accumulator starts, seeded with the last event when one exists.
        if (((DeviceTimeKeeper) this.timekeeper).currentTime().isAfter(this.powerAccumulator.startTime.plusDays(1))) {
            if (this.powerAccumulator.isMalfunctioning()) {
                String logStartTime = SessionState.getInstance().getCompanyConfig().getDailyLogStartTime();
                TimeZoneHolder timeZoneHolder = SessionState.getInstance().getCurrentUser().ruleSet;
                // The refresh date is the end of the daily log for the day before now, computed
                // from the company's log start time and the user's rule set.
                Date date = EmployeeLogEldUtils.getEndOfDay(logStartTime, ((DeviceTimeKeeper) this.timekeeper).currentTime().minusDays(1).toDate(), timeZoneHolder);
                try {
                    this.complianceController.refreshEvents(date, ComplianceType.POWER_COMPLIANCE);
                } catch (Throwable th) {
                    ErrorLogger.logException(null, th);
                }
            }
            PowerErrorAccumulator powerErrorAccumulator = new PowerErrorAccumulator(new DateTime(this.powerAccumulator.startTime.plusDays(1)));
            DutyEvent dutyEvent = this.powerAccumulator.lastEvent;
            // A period that saw no event starts empty.
            if (dutyEvent != null) {
                powerErrorAccumulator.processEvent(dutyEvent);
            }
            this.powerAccumulator = powerErrorAccumulator;
            SessionState.getInstance().syncState = powerErrorAccumulator;
            // Resetting the flag lets the new period save its own type 1 change.
            this.complianceChecked = false;
            return;
        }
        if (!this.complianceChecked && this.powerAccumulator.isMalfunctioning()) {
            try {
                EmployeeLog log = this.employeeLog;
                ComplianceType complianceType = ComplianceType.POWER_COMPLIANCE;
                String versionName = SessionState.getInstance().versionName;
                LogSession currentUser = SessionState.getInstance().getCurrentUser();
                Date malfunctionDate;
                // If the driver already has a power malfunction, the new change is stamped with
                // the current time; otherwise it takes the last power event's timestamp.
                if (EmployeeLogEldMandateController.hasMalfunctionForDriver(log, complianceType, versionName, currentUser)) {
                    malfunctionDate = ((DeviceTimeKeeper) this.timekeeper).currentTime().toDate();
                } else {
                    malfunctionDate = this.powerAccumulator.lastEvent.getTimestamp();
                }
                // Skips the save when a type 1 malfunction already matches that date and
                // compliance type.
                if (!EmployeeLogEldMandateController.hasMatchingMalfunction(malfunctionDate, new EventCode(1), null, complianceType)) {
                    this.complianceController.saveStatusChangeType1(this.employeeLog, malfunctionDate, complianceType);
                }
                // Set only after the checks succeed; a thrown error leaves it false, so the next
                // post tries again.
                this.complianceChecked = true;
            } catch (Throwable th) {
                ErrorLogger.logException(null, th);
            }
        }
    }
}
