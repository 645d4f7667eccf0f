/*
 * Holds the deadline, regulation description, detail and notice level that the duty alerts share,
 * and moves the level along a two-hour, one-hour, half-hour and zero-hour ladder. updateLevel
 * picks a level from the time left and the session policy but refuses to climb back up the ladder.
 * isTriggered compares the current time against the current level's threshold, advanceLevel steps
 * to the next rung, and getWarningTime gives the moment the current level should fire. Subclasses
 * turn these fields into message text.
 */
package cydanex;

import java.util.Date;

import app.datastore.DriverProfile;
import app.rules.AlertLevel;
import app.state.SessionState;
import com.milafen.kmbapi.controller.utility.DateFormats;

public abstract class DutyAlert implements DriverProfile {

    public String regDescription;
    /**
     * Empty rather than null so subclasses can call isEmpty to choose between message formats.
     */
    public String detail = "";
    public Date deadline;
    public AlertLevel level = AlertLevel.None;
    /**
     * Set by markShown; TimedAlert treats any non-null value as the alert having been shown.
     */
    public Date shownAt = null;

    public void updateLevel(long millisecondsUntilOneHourWarning) {

        AlertLevel newLevel = AlertLevel.None;

        // The driver's alert setting is the session's policy code (EmployeeRuleHelper sets 2).
        int alertPreference = SessionState.getInstance().getSettings().policy.value;

        // Policy 2 starts at one hour, policy 3 at two hours, and any other code gives None.
        // Example with policy 2: 2,000,000 ms is above 1,800,000, so OneHour; 900,000 gives
        // HalfHour; 0 or less gives ZeroHour.
        switch (alertPreference) {

            case 2:     // first notice one hour ahead
                if (millisecondsUntilOneHourWarning > 1800000L) {
                    newLevel = AlertLevel.OneHour;
                }
                else if (millisecondsUntilOneHourWarning > 0) {
                    newLevel = AlertLevel.HalfHour;
                }
                else {
                    newLevel = AlertLevel.ZeroHour;
                }
                break;

            case 3:     // first notice two hours ahead
                if (millisecondsUntilOneHourWarning > 3600000L) {
                    newLevel = AlertLevel.TwoHour;
                }
                else if (millisecondsUntilOneHourWarning > 1800000L) {
                    newLevel = AlertLevel.OneHour;
                }
                else if (millisecondsUntilOneHourWarning > 0) {
                    newLevel = AlertLevel.HalfHour;
                }
                else {
                    newLevel = AlertLevel.ZeroHour;
                }
                break;

            default:
                newLevel = AlertLevel.None;
        }

        // The current level limits the new one so notices only move down the ladder; TwoHour and
        // None accept any new level.
        switch (this.level) {

            // Falls through to the HalfHour case only when the new level is TwoHour, which is then
            // replaced by OneHour.
            case OneHour:
                if (newLevel != AlertLevel.TwoHour)                 // Never go back to the 2 hour notice.
                    break;
            case HalfHour:
                if (newLevel == AlertLevel.TwoHour || newLevel == AlertLevel.OneHour) {       // Never go back to the 1 hour or 2 hour notice.
                    newLevel = this.level;
                }
                break;
            case ZeroHour:
                if (newLevel == AlertLevel.TwoHour || newLevel == AlertLevel.OneHour || newLevel == AlertLevel.HalfHour) {       // Never go back to the 1 hour, 2 hour or 1/2 hour notice.
                    newLevel = this.level;
                }
                break;
        }
        this.level = newLevel;

    }

    public final Date getWarningTime() {
        // Example: a 14:00 deadline at OneHour gives 13:00, and at HalfHour gives 13:30.
        switch (this.level) {
            case TwoHour:
                return DateFormats.addHours(this.deadline, -2);
            case OneHour:
                return DateFormats.addHours(this.deadline, -1);
            case HalfHour:
                return DateFormats.addMinutes(this.deadline, -30);
            case ZeroHour:
                return this.deadline;
            case None:
            default:
                return null;
        }
    }

    public final void advanceLevel() {
        // deadline must be set here; once it has passed, the level drops straight to None instead
        // of stepping down.
        if (DateFormats.getCurrentDateTime().compareTo(this.deadline) > 0) {
            this.level = AlertLevel.None;
        }
        else {
            switch (this.level) {
                case TwoHour:
                    this.level = AlertLevel.OneHour;
                    break;
                case OneHour:
                    this.level = AlertLevel.HalfHour;
                    break;
                case HalfHour:
                    this.level = AlertLevel.ZeroHour;
                    break;
                case ZeroHour:
                    this.level = AlertLevel.None;
                    break;
            }
        }
    }

    public final boolean isTriggered() {
        int mode = SessionState.getInstance().currentUser.logMode.code;

        // no duty alerts in this mode
        if (mode == 1) {
            return false;
        }

        if (this.level == AlertLevel.None || this.deadline == null) {
            return false;
        }
        Date now = DateFormats.getCurrentDateTime();

        // past the deadline the alert stays triggered
        if (now.compareTo(this.deadline) >= 0)
            return true;

        // Time left in milliseconds. Example: at OneHour with 50 minutes left, 3,000,000 is within
        // 3,600,000, so the alert triggers. ZeroHour only triggers through the past-deadline check
        // above, since duration is positive here.
        long duration = this.deadline.getTime() - now.getTime();

        switch (this.level) {
            case TwoHour:
                if (duration <= 7200000L){
                    return true;
                }
                break;

            case OneHour:
                if (duration <= 3600000L)
                    return true;
                break;

            case HalfHour:
                if (duration <= 1800000L)
                    return true;
                break;

            case ZeroHour:
                if (duration <= 0)
                    return true;
                break;
        }
        return false;
    }

    /**
     * Clears the timing state but keeps regDescription and detail.
     */
    public final void reset() {
        this.deadline = null;
        this.level = AlertLevel.None;
        this.shownAt = null;
    }

    public final String getRegDescription() { return regDescription; }

    public final void setRegDescription(String value) {
        this.regDescription=value;
    }

    public final void setLevel(AlertLevel value) {
        this.level = value;
    }

    public final void setDetail(String value) { this.detail = value;}

    public final Date getDeadline() { return deadline; }

    public final void setDeadline(Date value) { this.deadline = value;};

    public final AlertLevel getLevel() {return this.level;};

    /**
     * Uses the same current-time source as the deadline comparisons, so shownAt matches them.
     */
    public final void markShown() { this.shownAt = DateFormats.getCurrentDateTime();}

}
