package app.eld.mandate;

import android.os.Bundle;

import com.milafen.kmbapi.proxydata.DutySummary;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.util.List;
import java.util.Date;

import app.logs.LogSession;
import app.state.SessionState;

/**
 * The personal conveyance limit clocks. The user's employee rule sets whether personal conveyance is
 * limited (LogSession.isFinalized), its distance limit (LogSession.miles) and its time limit in
 * minutes (LogSession.odometerStart); see EmployeeRuleHelper. A clock is shown only for a limit the
 * rule sets.
 */
public class ClockDataHelper {

    /** True when personal conveyance is limited in time for the user. */
    public static boolean isTimeTracked(LogSession user) {
        return user != null && user.isFinalized && user.odometerStart != null && user.odometerStart > 0;
    }

    public static boolean isPcHoursAllowed(LogSession user) {
        return isTimeTracked(user);
    }

    public static boolean isPcHoursClockVisible(LogSession user) {
        return isTimeTracked(user);
    }

    /** True when personal conveyance is limited in distance for the user and a log is at hand. */
    public static boolean isDistanceTracked(LogSession user, EmployeeLog log) {
        return log != null && user != null && user.isFinalized && user.miles != null && user.miles > 0;
    }

    public static boolean isPcDistanceAllowed(LogSession user, EmployeeLog log) {
        return isDistanceTracked(user, log);
    }

    public static boolean isPcDistanceClockVisible(LogSession user, EmployeeLog log) {
        return isDistanceTracked(user, log);
    }

    /** The distance the rule allows under personal conveyance. */
    public static Float getDistanceUsed(LogSession user, EmployeeLog log) {
        return user.miles;
    }

    /** True while a limited personal conveyance is running. */
    public static boolean isPersonalConveyanceActive(LogSession user, EmployeeLog log) {
        return (isTimeTracked(user) || isDistanceTracked(user, log))
                && SessionState.getInstance().isPersonalConveyanceEnabled();
    }

    /** A limit check is due while a limited personal conveyance runs. */
    public static boolean isComplianceCheckNeeded(LogSession user, EmployeeLog log) {
        return isPersonalConveyanceActive(user, log);
    }

    /**
     * The distance driven since personal conveyance started: the odometer now less the odometer of the
     * latest driver indication event, when that event starts personal use (code 1). Null when personal
     * conveyance is not running or its start has no odometer.
     */
    public Float getDistanceDrivenSince(Float lastOdometer, List<EmployeeLogEldEvent> events) {
        if (lastOdometer == null || events == null) {
            return null;
        }
        EmployeeLogEldEvent latest = null;
        for (EmployeeLogEldEvent event : events) {
            if (event.isDriverIndicationChange() && event.getEventDateTime() != null
                    && (latest == null || event.getEventDateTime().after(latest.getEventDateTime()))) {
                latest = event;
            }
        }
        if (latest == null || !latest.isDriverIndicationCode1() || latest.getOdometerMiles() == null) {
            return null;
        }
        return Math.max(0f, lastOdometer - latest.getOdometerMiles());
    }

    /**
     * Minutes of personal conveyance used: from the latest driver indication event that starts
     * personal use (code 1) to the indication that clears it, or to now while it still runs. 0 when
     * no personal use started in the events.
     */
    public Float getMinutesUsed(Date now, List<EmployeeLogEldEvent> events) {
        if (now == null || events == null) {
            return 0f;
        }
        EmployeeLogEldEvent start = null;
        for (EmployeeLogEldEvent event : events) {
            if (event.isDriverIndicationCode1() && event.getEventDateTime() != null
                    && (start == null || event.getEventDateTime().after(start.getEventDateTime()))) {
                start = event;
            }
        }
        if (start == null) {
            return 0f;
        }
        Date end = now;
        for (EmployeeLogEldEvent event : events) {
            if (event.isNoDriverIndication() && event.getEventDateTime() != null
                    && event.getEventDateTime().after(start.getEventDateTime()) && event.getEventDateTime().before(end)) {
                end = event.getEventDateTime();
            }
        }
        return Math.max(0f, (end.getTime() - start.getEventDateTime().getTime()) / 60000f);
    }

    /** A personal conveyance clock: used, remaining and allowed (whole units) as a DutySummary. */
    public static com.milafen.kmbapi.proxydata.DutySummary toSummary(long used, long allowed, int allowedUnits) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putLong("used", used);
        bundle.putLong("avail", Math.max(0L, allowed - used));
        bundle.putInt("allowed", allowedUnits);
        return com.milafen.kmbapi.proxydata.DutySummary.fromBundle(bundle);
    }

    /**
     * The personal conveyance time clock of the current user (ms used of the rule's minutes), or null
     * when personal conveyance is not limited in time or no log is at hand.
     */
    public com.milafen.kmbapi.proxydata.DutySummary getPcLimitHours() {
        LogSession user = SessionState.getInstance().getCurrentUser();
        EmployeeLog log = SessionState.getInstance().currentLog;
        if (!isTimeTracked(user) || log == null) {
            return null;
        }
        long allowedMs = user.odometerStart * 60000L;
        long usedMs = (long) (getMinutesUsed(SessionState.getInstance().getClockDate(), log.getEventList()) * 60000f);
        return toSummary(usedMs, allowedMs, Math.round(user.odometerStart / 60f));
    }

    public com.milafen.kmbapi.proxydata.DutySummary getPcHourData() {
        return getPcLimitHours();
    }

    /**
     * The personal conveyance distance clock of the current user (distance driven since it started of
     * the rule's distance), or null when personal conveyance is not limited in distance.
     */
    public static com.milafen.kmbapi.proxydata.DutySummary getPcLimitDistance() {
        LogSession user = SessionState.getInstance().getCurrentUser();
        EmployeeLog log = SessionState.getInstance().currentLog;
        if (!isDistanceTracked(user, log)) {
            return null;
        }
        Float driven = new ClockDataHelper().getDistanceDrivenSince(LogEntryController.getLastOdometer(), log.getEventList());
        long used = driven == null ? 0L : (long) (float) driven;
        return toSummary(used, (long) (float) user.miles, Math.round(user.miles));
    }

    public static com.milafen.kmbapi.proxydata.DutySummary getPcDistanceData() {
        return getPcLimitDistance();
    }

    /**
     * Checks the running personal conveyance against the user's limits: the distance driven since
     * it started (odometer now) and the minutes used up to now. Used equal to the limit reaches it,
     * more exceeds it.
     */
    public ComplianceResult checkPersonalConveyanceLimit(EmployeeLog log, LogSession user, Float odometer, Date now) {
        boolean reached = false;
        boolean exceeded = false;
        List<EmployeeLogEldEvent> events = log == null ? null : log.getEventList();
        if (isDistanceTracked(user, log)) {
            Float distance = getDistanceDrivenSince(odometer, events);
            if (distance != null) {
                reached = distance >= user.miles;
                exceeded = distance > user.miles;
            }
        }
        if (isTimeTracked(user)) {
            Float minutes = getMinutesUsed(now, events);
            reached |= minutes >= user.odometerStart;
            exceeded |= minutes > user.odometerStart;
        }
        return new ComplianceResult(reached, exceeded,
                reached ? SessionState.getString(com.milafen.kmbapi.R.string.personalconveyancelimitexceeded) : null);
    }

    /** The limit check of the current log, for the status change screen. */
    public ComplianceResult checkCompliance(EmployeeLog log, LogSession user, Float odometer, Date now) {
        return checkPersonalConveyanceLimit(log, user, odometer, now);
    }

    /** The limit check with the ELD's last odometer moved by the given odometer offset. */
    public static ComplianceResult checkPersonalConveyance(EmployeeLog log, LogSession user, Float odometerOffset, Date now) {
        float odometer = LogEntryController.getLastOdometer() + (odometerOffset == null ? 0f : odometerOffset);
        return new ClockDataHelper().checkPersonalConveyanceLimit(log, user, odometer, now);
    }
}
