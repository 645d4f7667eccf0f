/*
 * Bundles an employee log with a list of dates and an automatic flag, all fixed at construction.
 */
package app.logs;

import com.milafen.kmbapi.proxydata.EmployeeLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class LogSnapshot {

    public final EmployeeLog employeeLog;
    public final List<Date> dates;
    public final boolean automatic;

    /**
     * The given list is assigned directly, so later changes the caller makes to it show through
     * dates.
     */
    public LogSnapshot(EmployeeLog log, ArrayList dates, boolean automatic) {
        this.employeeLog = log;
        this.dates = dates;
        this.automatic = automatic;
    }
}
