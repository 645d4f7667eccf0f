/*
 * Read contract for hours-of-service data: a summary or duty event over two long bounds, a record
 * by id, and variants narrowed by EventCode varargs.
 */
package app.datastore;

import app.eventlog.DutyContext;
import app.eventlog.DutyEvent;
import app.rules.EventCode;
import solretix.HoursOfServiceSummary;

public interface HosQueryService {
    HoursOfServiceSummary getHosSummary(long j, long j2);

    DutyContext getRecordById(int i);

    DutyEvent getLogRange(long j, long j2);

    DutyEvent getLogRangeWithFilters(long j, long j2, EventCode... eventCodeArr);

    DutyEvent getTripRecord(long j, EventCode... eventCodeArr);
}
