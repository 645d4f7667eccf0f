/*
 * Orders additional-hours events by record status only, in reverse of the status's natural order:
 * compare casts both arguments and compares o2's status against o1's.
 */
package app.data.compliance;

import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;

import java.util.Comparator;

public final class AdditionalHoursComparator
        implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        EmployeeLogEldEventAdditionalHours employeeLogEldEventAdditionalHours = (EmployeeLogEldEventAdditionalHours) o1;
        return ((EmployeeLogEldEventAdditionalHours) o2).getEventRecordStatus().compareTo(employeeLogEldEventAdditionalHours.getEventRecordStatus());
    }
}
