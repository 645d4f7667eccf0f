package app.data.compliance;

import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;

import java.util.Comparator;

public final class AdditionalHoursComparator
        implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        EmployeeLogEldEventAdditionalHours employeeLogEldEventAdditionalHours = (EmployeeLogEldEventAdditionalHours) obj;
        // The arguments are swapped, so items sort by event record status in descending order.
        return ((EmployeeLogEldEventAdditionalHours) obj2).getEventRecordStatus().compareTo(employeeLogEldEventAdditionalHours.getEventRecordStatus());
    }
}
