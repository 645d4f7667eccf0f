/*
 * Orders operating-zone events by event date-time and, for equal times, by record status in
 * reverse of its natural order, so the larger status comes first. Both arguments must be
 * EmployeeLogEldEventOperatingZone, or the casts throw ClassCastException.
 */
package app.data.compliance;

import com.milafen.kmbapi.proxydata.EmployeeLogEldEventBase;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;

import java.util.Comparator;

public final class OperatingZoneComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        EmployeeLogEldEventBase dest = (EmployeeLogEldEventOperatingZone) obj1;
        EmployeeLogEldEventBase source = (EmployeeLogEldEventOperatingZone) obj2;

        /* first sort by event date/time */
        int dateCompare = dest.getEventDateTime().compareTo(source.getEventDateTime());

        if (dateCompare == 0) {
            /* then by reverse status */
            dateCompare = source.getEventRecordStatus().compareTo(dest.getEventRecordStatus());
        }
        return dateCompare;
    }
}
