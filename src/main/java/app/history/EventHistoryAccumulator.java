package app.history;

import app.eld.EobrReader;
import app.eventlog.DutyEvent;
import app.eventlog.QueryResult;
import app.recovery.RealtimeProcess;
import app.rules.EventCode;
import app.state.SessionState;

import realtime.RealtimeManager;

/**
 * Replays the device's event records from a time on to the realtime malfunction processes, so
 * they account for what happened while the app was not connected; each record is handed on once.
 */
public class EventHistoryAccumulator {

    public final EobrReader eobrReader;

    public EventHistoryAccumulator(EobrReader eobrReader) {
        this.eobrReader = eobrReader;
    }

    /**
     * Reads every event record at or after from (UTC ms) and, with an end, before to, and hands
     * each to the realtime processes. Stops at the first failed read or when the history read is
     * aborted. Records handed on before are skipped. Returns from, where the replay started.
     */
    public Long accumulate(Long from, Long to) {
        long timecode = from;
        while (timecode > 0 && !SessionState.getInstance().historyReadAborted) {
            QueryResult<DutyEvent> result = EobrReader.readRecords(timecode, new EventCode(0));
            DutyEvent record = result.payload;
            if (result.code != 0 || record == null || record.sourceType == 0 || (to != null && record.timestamp >= to)) {
                break;
            }
            handOn(record);
            timecode = record.timestamp + 1L;
        }
        return from;
    }

    /**
     * Hands the record to the realtime processes unless one as new was handed on already in this
     * session, live or replayed, so each record is counted once.
     */
    public static void handOn(DutyEvent record) {
        SessionState state = SessionState.getInstance();
        if (record.timestamp > state.realtimeRecordTime) {
            state.realtimeRecordTime = record.timestamp;
            for (RealtimeProcess process : RealtimeManager.getInstance().realtimeProcesses) {
                process.onPacket(record);
            }
        }
    }
}
