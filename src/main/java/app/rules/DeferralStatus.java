package app.rules;

/** Whether a Canadian off-duty deferral can be taken on a log, and which day it is. */
public enum DeferralStatus {
    NonDeferrableRuleset, DayTwoDeferral, TomorrowDayOneDeferral, DeferralAllowed, NoDeferrableTime
}
