package rules;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.util.ArrayList;
import java.util.Date;

import solretix.DeferralResult;
import app.rules.DeferralStatus;

/**
 * Canadian daily off-duty deferral: a driver who took less than the daily 10 hours off duty on
 * day one may defer up to 2 hours of it to day two, as long as the driving of both days stays
 * within 26 hours. evaluate() gives the minutes deferred from currentLog to nextLog.
 */
public final class DeferralCalculator {
    /** Daily off-duty time (minutes) a log day needs. */
    public static final long DAILY_OFF_DUTY_MINUTES = 600L;
    /** Driving allowed over the two days of a deferral (minutes). */
    public static final long TWO_DAY_DRIVING_MINUTES = 1560L;

    public EmployeeLog currentLog;
    public EmployeeLog nextLog;

    public final void setLogs(EmployeeLog currentLog, EmployeeLog nextLog) {
        this.currentLog = currentLog;
        this.nextLog = nextLog;
    }

    public static DeferralCalculator forLog(EmployeeLog log) {
        DeferralCalculator calc = new DeferralCalculator();
        calc.currentLog = log;
        return calc;
    }

    /** The log is kept under a Canadian ruleset, the only ones that allow a deferral. */
    public final boolean isDeferrable() {
        return currentLog != null && currentLog.getRuleset() != null && currentLog.getRuleset().isCanadianRuleset();
    }

    /** The log can take part in a deferral: a Canadian log not kept as an exempt log. */
    public final boolean isEligible() {
        return isDeferrable() && !currentLog.isExemptLog();
    }

    /**
     * Deferred minutes = the daily off-duty time less the off-duty and sleeper time of day one,
     * allowed from 1 to 120 minutes when the driving of both days stays within 26 hours.
     */
    public final DeferralResult evaluate() {
        long offDuty = minutesOf(currentLog, true);
        long deferred = Math.max(0L, DAILY_OFF_DUTY_MINUTES - offDuty);
        if (deferred == 0L || deferred > 120L) {
            return new DeferralResult(DeferralStatus.NoDeferrableTime, 0);
        }
        long driving = minutesOf(currentLog, false) + (nextLog == null ? 0L : minutesOf(nextLog, false));
        if (driving > TWO_DAY_DRIVING_MINUTES) {
            return new DeferralResult(DeferralStatus.NoDeferrableTime, 0);
        }
        return new DeferralResult(DeferralStatus.DeferralAllowed, deferred);
    }

    /** Minutes of the log spent resting (off duty or sleeper) or, with rest false, driving. */
    public static long minutesOf(EmployeeLog log, boolean rest) {
        if (log == null) {
            return 0L;
        }
        ArrayList events = log.getDutyStatusEvents();
        if (events == null) {
            return 0L;
        }
        Date logEnd = log.getLogEndDate();
        long millis = 0L;
        for (int i = 0; i < events.size(); i++) {
            EmployeeLogEldEvent event = (EmployeeLogEldEvent) events.get(i);
            if (!event.isActive()) {
                continue;
            }
            Date end = i + 1 < events.size() ? ((EmployeeLogEldEvent) events.get(i + 1)).getEventDateTime() : logEnd;
            if (end == null || event.getEventDateTime() == null) {
                continue;
            }
            boolean counts = rest ? event.isRestPeriod() : event.isDrivingStatus();
            if (counts) {
                millis += Math.max(0L, end.getTime() - event.getEventDateTime().getTime());
            }
        }
        return millis / 60000L;
    }
}
