/*
 * Groups historical samples recorded between a start and an end time.
 */
package app.eventlog;

import java.util.List;

public final class EventRecord {

    public long startTime;
    public long endTime;
    public List<HistoricalRecord> samples;

}
