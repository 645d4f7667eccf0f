package solretix;

import app.rules.ExemptLogType;

import java.util.Date;

/**
 * Per-log flags a tracker reads when a log day starts (HoursTracker.setListener). The constructor
 * takes its parameters in a different order than the fields are declared, so match arguments by
 * name, not by position.
 */
public final class LogHeader {
    public Date logDate;
    /** The log being replayed is the last (current) one, whose final event is still open. */
    public boolean isCurrentLog;
    public boolean exempt;
    public boolean shortHaulUsed;
    public CanadaDeferralType canadaDeferralType;
    public Date weeklyResetStart;
    public boolean returnedToLocation;
    public boolean weeklyResetUsed;
    public boolean weeklyResetPending;
    public boolean isOilfield;
    public ExemptLogType exemptLogType;
    public boolean nonCdlShortHaulUsed;
    /** Ordinal of the CanadaDeferralType the deferral record of the log holds. */
    public Integer deferralType;
    public Integer deferralMinutes;
    public boolean isCanadian;
    /** Set on the first log replayed for a period, together with the weekly reset before it. */
    public boolean firstLogOfPeriod;
    public Date previousWeeklyResetDate;

    public LogHeader(Date logDate, boolean currentLog, boolean exempt, boolean shortHaulUsed,
                     CanadaDeferralType deferralDay, Date weeklyResetStart, boolean returnedToLocation,
                     boolean weeklyResetUsed, boolean weeklyResetPending, boolean oilfield,
                     ExemptLogType exemptLogType, boolean nonCdlShortHaulUsed, Integer deferralType,
                     Integer deferralMinutes) {
        this.logDate = logDate;
        isCurrentLog = currentLog;
        this.exempt = exempt;
        this.shortHaulUsed = shortHaulUsed;
        canadaDeferralType = deferralDay;
        this.weeklyResetStart = weeklyResetStart;
        this.returnedToLocation = returnedToLocation;
        this.weeklyResetUsed = weeklyResetUsed;
        this.weeklyResetPending = weeklyResetPending;
        isOilfield = oilfield;
        // No parameter feeds these fields; the engine sets the weekly reset pair on the first log.
        isCanadian = false;
        firstLogOfPeriod = false;
        previousWeeklyResetDate = null;
        this.exemptLogType = exemptLogType;
        this.nonCdlShortHaulUsed = nonCdlShortHaulUsed;
        this.deferralType = deferralType;
        this.deferralMinutes = deferralMinutes;
    }
}
