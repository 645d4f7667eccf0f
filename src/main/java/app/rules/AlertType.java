package app.rules;

/** The hours-of-service limits the duty alerts watch. */
public enum AlertType {
    StandardDriving, DailyDuty, WeeklyDuty, WeeklyElapsed, WorkshiftElapsed, RestBreak, ExemptDuty,
    LogDayDuty, LogDayOffDuty, Day2DeferralConsecutiveOffDuty
}
