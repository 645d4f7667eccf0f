package app.eld;

import android.os.Bundle;

import app.eventlog.HistoricalRecord;

import com.milafen.kmbapi.kmbeobr.StatusBuffer;

import java.util.Date;

/**
 * The reads EobrReader offers on the connected ELD's status history and status record.
 */
public interface ReaderListener {
    int readHistoryAt(HistoricalRecord record, Date date);

    StatusBuffer getStatusBuffer();

    int readLog(HistoricalRecord record, boolean invalidateCache);

    Bundle getEventBundleAt(long timecode);

    int readHistoricalRecord(HistoricalRecord record, int passedEngineHours);
}
