package solretix;

import com.milafen.kmbapi.proxydata.EmployeeLog;

import java.util.Date;

/** Translates a log into the date its exemption check refers to. */
public interface ExemptionDateProvider {
    /**
     * Both rules shown return the day before the log's date.
     */
    Date getExemptionDate(EmployeeLog logRecord);
}
