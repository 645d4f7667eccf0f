/*
 * Orders cycle-change events by event date-time, earliest first.
 */
package app.data.compliance;

import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;

import java.util.Comparator;

public final class CycleChangeComparator
        implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        EmployeeLogEldEventCycleChange employeeLogEldEventCycleChange = (EmployeeLogEldEventCycleChange) o1;
        EmployeeLogEldEventCycleChange employeeLogEldEventCycleChange2 = (EmployeeLogEldEventCycleChange) o2;
        int i = employeeLogEldEventCycleChange.getEventDateTime().compareTo(employeeLogEldEventCycleChange2.getEventDateTime());
        // Ties on time compare o2's status against o1's, so the status that compares greater sorts
        // first.
        return i == 0 ? employeeLogEldEventCycleChange2.getEventRecordStatus().compareTo(employeeLogEldEventCycleChange.getEventRecordStatus()) : i;
    }
}
