/*
 * Prepares a history reader for ELD error history. On construction it anchors a reference
 * timestamp at the start of the current log's day and creates the error-history container,
 * accumulator and record cache that the reader carries. It needs SessionState to already hold a
 * current log and a current user.
 */
package app.history;

import com.milafen.kmb.EobrService;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;

import app.eld.EobrReader;
import app.state.SessionState;

import cache.RecordCache;
import logging.Logger;

import java.util.Date;

import org.joda.time.DateTime;

public final class ErrorHistoryLoader extends HistoryReadThread {
    /**
     * Both bounds stay null here; nothing in this class assigns them.
     */
    public Long startMillis = null;
    public Long endMillis = null;
    public final EobrService.RefTimestampAccumulator refTimestampAccumulator;
    public final DateTime refTimestamp;
    public final EobrService.ErrorHistory errorHistory;
    public final EobrService.ErrorHistoryAccumulator errorHistoryAccumulator;
    public final RecordCache recordCache;

    public ErrorHistoryLoader(EobrReader eobrReader, EobrService eobrService) {
        super(eobrReader, eobrService);
        this.refTimestampAccumulator = this.eobrService.new RefTimestampAccumulator();

        // The start of day is computed from the log date together with the current user's rule
        // set.
        Date dateOfLog = EmployeeLogEldUtils.getStartOfDay(SessionState.getInstance().currentLog.getLogDate(),
                SessionState.getInstance().getCurrentUser().ruleSet);

        this.refTimestamp = new DateTime(dateOfLog);
        this.eobrService.getClass();
        Logger.log("ReadHistory", "EobrService.createErrorHistoryFromRefTimestampAccumulator()");
        this.errorHistory = new EobrService.ErrorHistory();
        this.eobrService.getClass();
        // The accumulator takes refTimestamp, so that field must be set before this line.
        this.errorHistoryAccumulator = new EobrService.ErrorHistoryAccumulator(this.refTimestamp);
        this.recordCache = new RecordCache();
    }
}
