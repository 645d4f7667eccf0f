package rows;

import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import events.EventStatus;

import java.util.Date;
import java.util.List;

/**
 * One row of the roadside duty status table: a special status event (personal conveyance, yard
 * move or auto duty) with the events paired to it, and the on-duty hours accumulated up to it.
 */
public class DutyRow {
    public EmployeeLogEldEvent event;

    /** The event just before this row's event, when the grouping knows it. */
    public EmployeeLogEldEvent precedingEvent;

    /** An engine power-up or change in driver indication recorded with this row's event. */
    public EmployeeLogEldEvent pairedEvent;

    /** The duty status change that goes with an auto duty row. */
    public EmployeeLogEldEvent dutyStatusEvent;

    /** Hours shown in the row; null when the row shows none. */
    public Float accumulatedValue;

    public final Date getEventDateTime() {
        return event == null ? null : event.getEventDateTime();
    }

    /**
     * The first row whose event has the given record status and lies at most toleranceSeconds
     * from date; null when none does.
     */
    public static DutyRow findRow(Date date, int toleranceSeconds, EventStatus status, List<DutyRow> rows) {
        for (DutyRow row : rows) {
            Date rowDate = row.getEventDateTime();
            if (rowDate != null && row.event.getEventRecordStatus() == status
                    && Math.abs(rowDate.getTime() - date.getTime()) <= toleranceSeconds * 1000L) {
                return row;
            }
        }
        return null;
    }
}
