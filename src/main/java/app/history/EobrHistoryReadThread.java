package app.history;

import app.eld.EobrReader;
import app.timesync.DeviceTimeKeeper;

import com.milafen.kmb.EobrService;

import compliance.PowerComplianceResetEventProcess;

import org.joda.time.DateTime;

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
    }
}
