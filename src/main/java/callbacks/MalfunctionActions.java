package callbacks;

import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

/** Host of the malfunction and data diagnostic report: a malfunction the driver picked to report. */
public interface MalfunctionActions {
    void onEventSelected(EmployeeLogEldEvent event);
}
