package app.history;

import app.eld.DutyPeriodTracker;
import app.eld.EobrReader;
import app.eld.PowerErrorAccumulator;
import app.eventlog.GpsFault;
import app.eventlog.MalfunctionFault;
import app.rules.EventCode;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

import com.milafen.kmb.EobrService;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;

import compliance.PowerComplianceResetEventProcess;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * The history read HistoryReadThread.run performs: the passes over the device history and where
 * each started. History is read up to the device time at construction.
 */
public class EobrHistoryReadThread extends HistoryReadThread {

    public final HistoryAccumulator timeAccumulator;
    public final EventHistoryAccumulator eventAccumulator;
    public final PowerComplianceResetEventProcess resetEventProcess;
    public final ErrorHistoryFromRefTimestampAccumulator errorHistoryAccumulator;
    public final DateTime historyEndTime;
    public Long eventHistoryStart;
    public Long timeHistoryStart;

    public EobrHistoryReadThread(EobrReader eobrController, EobrService eobrService) {
        super(eobrController, eobrService);
        this.timeAccumulator = new HistoryAccumulator(eobrController);
        this.eventAccumulator = new EventHistoryAccumulator(eobrController);
        this.resetEventProcess = new PowerComplianceResetEventProcess(eobrController);
        this.errorHistoryAccumulator = new ErrorHistoryFromRefTimestampAccumulator(eobrController);
        this.historyEndTime = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime();
        // the session's positioning error time counts from the start of the current log's day
        SessionState state = SessionState.getInstance();
        if (state.positionErrorAccumulator == null && state.currentLog != null) {
            Date dayStart = EmployeeLogEldUtils.getStartOfDay(state.currentLog.getLogDate(), state.getCurrentUser().ruleSet);
            state.positionErrorAccumulator = new DutyPeriodTracker(new DateTime(dayStart), new EventCode(24),
                    new ArrayList<>(Collections.singletonList(GpsFault.GPS_FAULT)), DeviceTimeKeeper.getInstance());
        }
        // and its engine-synchronization error time likewise, as EngineSyncRealtimeProcess's rollover builds it
        if (state.engineSyncErrorAccumulator == null && state.currentLog != null) {
            Date dayStart = EmployeeLogEldUtils.getStartOfDay(state.currentLog.getLogDate(), state.getCurrentUser().ruleSet);
            state.engineSyncErrorAccumulator = new DutyPeriodTracker(new DateTime(dayStart), new EventCode(23),
                    new ArrayList<>(Arrays.asList(MalfunctionFault.VSS_FAULT, MalfunctionFault.ODO_FAULT)), DeviceTimeKeeper.getInstance());
        }
        // the power accumulator likewise, unless a power reset in the ELD's history started one
        if (state.syncState == null && state.currentLog != null) {
            state.syncState = new PowerErrorAccumulator(new DateTime(EmployeeLogEldUtils.getStartOfDay(state.currentLog.getLogDate(), state.getCurrentUser().ruleSet)));
        }
    }
}
