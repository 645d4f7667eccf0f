package summaries;

import com.milafen.kmbapi.controller.calcengine.LogSummary;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.proxydata.EmployeeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.logs.LogSession;
import app.rules.BusEvent;

/**
 * Builds the hours summary of each log: time off duty, in the sleeper, driving and on duty, and
 * the distance, newest log first.
 */
public final class LogSummaryBuilder {

    private LogSummaryBuilder() {
    }

    /** A log dated after today is left out. */
    public static ArrayList buildSummaries(LogSession user, List logs, Date today) {
        ArrayList<LogSummary> summaries = new ArrayList<>();
        for (Object item : logs) {
            EmployeeLog log = (EmployeeLog) item;
            if (log.getLogDate() == null || log.getLogDate().after(today)) {
                continue;
            }
            // The last status of a past log runs to the end of its day, today's to now.
            Date end = log.getLogEndDate() != null && log.getLogEndDate().before(today) ? log.getLogEndDate() : today;
            LogSummary summary = new LogSummary();
            summary.logExists = true;
            summary.logDate = log.getLogDate();
            summary.offDuty = EmployeeLogEldUtils.getDurationForStatus(log, new BusEvent(1), end, TimeUnit.MILLISECONDS);
            summary.sleeper = EmployeeLogEldUtils.getDurationForStatus(log, new BusEvent(2), end, TimeUnit.MILLISECONDS);
            summary.driving = EmployeeLogEldUtils.getDurationForStatus(log, new BusEvent(3), end, TimeUnit.MILLISECONDS);
            summary.onDuty = EmployeeLogEldUtils.getDurationForStatus(log, new BusEvent(4), end, TimeUnit.MILLISECONDS);
            summary.exemptLogType = log.getExemptLogType();
            summary.distance = user != null && user.usesKilometers()
                    ? log.getTotalDistanceMiles() * 1.609344f : log.getTotalDistanceMiles();
            summaries.add(summary);
        }
        Collections.sort(summaries, (a, b) -> b.logDate.compareTo(a.logDate));
        return summaries;
    }
}
