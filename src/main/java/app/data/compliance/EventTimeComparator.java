/*
 * Orders ELD events by event date-time and, for equal times, puts the higher sequence id first;
 * e.g. two events at the same time with ids 5 and 7 sort as 7, 5.
 */
package app.data.compliance;

import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.util.Comparator;

public final class EventTimeComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        EmployeeLogEldEvent e1 = (EmployeeLogEldEvent) o1;
        EmployeeLogEldEvent e2 = (EmployeeLogEldEvent) o2;
        int cmp;
        if ((cmp = e1.getEventDateTime().compareTo(e2.getEventDateTime())) == 0) {
            cmp = Integer.compare(e2.getEventSequenceIDNumber(), e1.getEventSequenceIDNumber());
        }

        return cmp;
    }
}
