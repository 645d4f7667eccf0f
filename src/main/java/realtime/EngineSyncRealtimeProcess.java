/*
 * Watches engine-synchronization errors in real time and records compliance status changes for the
 * current log. Events of type 23 are fed into a DutyPeriodTracker shared through SessionState, and
 * post then compares the tracker's elapsed error minutes with the threshold given at construction.
 * The first time the threshold is reached in a period, a type 1 change is saved; warningSent makes
 * sure this happens only once. When device time passes one day after the tracker's window start,
 * the period rolls over: an open condition past the threshold is closed with a type 2 change, and
 * a new tracker replaces the old one both here and in SessionState. init must run before onPacket
 * or post, which skip all work while any dependency is null.
 */
package realtime;

import app.eld.DutyPeriodTracker;
import app.eld.EobrReader;
import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.recovery.RealtimeProcess;
import app.rules.ComplianceType;
import app.rules.TimeZoneHolder;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import app.timesync.TimeKeeper;

import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;

import app.eventlog.DutyEvent;
import app.rules.EventCode;
import app.eventlog.MalfunctionFault;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class EngineSyncRealtimeProcess implements RealtimeProcess {
    /**
     * Shared with SessionState.engineSyncErrorAccumulator; post replaces both references together
     * at each daily rollover.
     */
    public DutyPeriodTracker errorAccumulator;
    public EmployeeLogEldMandateController complianceController;
    public EmployeeLog employeeLog;
    public final int thresholdMinutes;
    public TimeKeeper timekeeper;
    /**
     * True once a type 1 change exists for the current log, either saved by post or found by
     * hasOverlap; cleared at rollover so that each period can warn once.
     */
    public boolean warningSent;

    public EngineSyncRealtimeProcess(int thresholdMinutes) {
        this.thresholdMinutes = thresholdMinutes;
    }

    /**
     * Re-reads the tracker from SessionState because post replaces it there, and the session's
     * current log, which a login sets after init. Any missing dependency makes callers skip all
     * work.
     */
    public final boolean hasNullDependencies() {
        EmployeeLog previousLog = this.employeeLog;
        this.employeeLog = SessionState.getInstance().currentLog;
        // Only a newly seen log is checked, and the OR keeps an earlier true, so switching logs
        // never clears the flag.
        if (this.employeeLog != null && this.employeeLog != previousLog && this.complianceController != null) {
            this.warningSent = this.warningSent || this.complianceController.hasOverlap(this.employeeLog, ComplianceType.ENGINE_SYNCHRONIZATION_COMPLIANCE);
        }
        // Read from SessionState only while null; after that this object keeps its own reference,
        // which post updates together with SessionState.
        if (this.errorAccumulator == null) {
            this.errorAccumulator = SessionState.getInstance().engineSyncErrorAccumulator;
        }
        return this.errorAccumulator == null || this.complianceController == null || this.employeeLog == null || this.timekeeper == null;
    }

    @Override
    public final ComplianceType getComplianceType() {
        return ComplianceType.ENGINE_SYNCHRONIZATION_COMPLIANCE;
    }

    @Override
    public final void init() {
        this.complianceController = ((AppContext) AppContext.getInstance()).getEldMandateController();
        this.employeeLog = SessionState.getInstance().currentLog;
        this.errorAccumulator = SessionState.getInstance().engineSyncErrorAccumulator;
        this.timekeeper = DeviceTimeKeeper.getInstance();
        this.warningSent = this.employeeLog != null && this.complianceController.hasOverlap(this.employeeLog, ComplianceType.ENGINE_SYNCHRONIZATION_COMPLIANCE);
    }

    @Override
    public final void onPacket(DutyEvent dutyEvent) {
        // The event is recorded before post so that the threshold check sees it. Events of other
        // types, and calls made while a dependency is missing, are ignored.
        if (dutyEvent.eventType == 23 && !hasNullDependencies()) {
            this.errorAccumulator.recordEvent(dutyEvent);
            post();
        }
    }

    @Override
    public final void post() {
        // Nothing is evaluated while historical data is being read.
        if (EobrReader.isReadingHistorical() || hasNullDependencies()) {
            return;
        }
        // A day after the tracker's window start, the period ends. An open condition past the
        // threshold gets a type 2 change at end of day, and then a fresh tracker takes over.
        if (((DeviceTimeKeeper) this.timekeeper).currentTime().isAfter(this.errorAccumulator.limit.plusDays(1))) {
            DutyPeriodTracker dutyPeriodTracker = this.errorAccumulator;
            if (dutyPeriodTracker.segmentEnd == null && dutyPeriodTracker.getElapsed().getStandardMinutes() >= Duration.standardMinutes((long) this.thresholdMinutes).getStandardMinutes()) {
                String logStartTime = SessionState.getInstance().getCompanyConfig().getDailyLogStartTime();
                TimeZoneHolder timeZoneHolder = SessionState.getInstance().getCurrentUser().ruleSet;
                // The type 2 timestamp is the end of the daily log for the day before now,
                // computed from the company's log start time and the user's rule set.
                Date date = EmployeeLogEldUtils.getEndOfDay(logStartTime, ((DeviceTimeKeeper) this.timekeeper).currentTime().minusDays(1).toDate(), timeZoneHolder);
                try {
                    this.complianceController.saveStatusChangeType2(this.employeeLog, date, ComplianceType.ENGINE_SYNCHRONIZATION_COMPLIANCE);
                } catch (Throwable th) {
                    ErrorLogger.logException(null, th);
                }
            }
            // The new window starts exactly one day after the old start, not at the current time,
            // so windows stay back to back. For example, an old start of day 1 00:00 with the
            // current time at day 2 00:05 gives a new start of day 2 00:00.
            DutyPeriodTracker nextTracker = new DutyPeriodTracker(new DateTime(this.errorAccumulator.limit.plusDays(1)), new EventCode(23), new ArrayList(Arrays.asList(new MalfunctionFault[]{MalfunctionFault.VSS_FAULT, MalfunctionFault.ODO_FAULT})), this.timekeeper);
            // Seeding the new tracker with the previous tracker's last event carries its state
            // into the new period.
            nextTracker.recordEvent(this.errorAccumulator.lastEvent);
            this.errorAccumulator = nextTracker;
            SessionState.getInstance().engineSyncErrorAccumulator = nextTracker;
            this.warningSent = false;
            // Returning here defers the threshold check to the next post, which runs against the
            // new tracker.
            return;
        }
        if (!this.warningSent && this.errorAccumulator.getElapsed().getStandardMinutes() >= Duration.standardMinutes((long) this.thresholdMinutes).getStandardMinutes()) {
            try {
                // The flag is set before the save, so a save that throws is logged and not retried
                // in this period. With a threshold of 30, an elapsed time of 29 minutes does
                // nothing, and 30 minutes saves the change once.
                this.warningSent = true;
                this.complianceController.saveStatusChangeType1(this.employeeLog, ((DeviceTimeKeeper) this.timekeeper).currentTime().toDate(), ComplianceType.ENGINE_SYNCHRONIZATION_COMPLIANCE);
            } catch (Throwable th) {
                ErrorLogger.logException(null, th);
            }
        }
    }
}
