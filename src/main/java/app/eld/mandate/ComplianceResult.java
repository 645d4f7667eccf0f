package app.eld.mandate;

/**
 * Outcome of a personal conveyance limit check (ClockDataHelper): whether the distance or time the
 * employee rule allows is used up (limitReached), gone past (limitExceeded), or just reached
 * (warningReached), with the message shown to the driver.
 */
public class ComplianceResult {
    public boolean limitReached;
    public boolean limitExceeded;
    public boolean warningReached;
    /** Same as limitExceeded: the log breaks the limit. */
    public boolean hasViolation;
    /** Same as warningReached: the log is at the limit. */
    public boolean hasWarning;
    public String message;

    public ComplianceResult(boolean limitReached, boolean limitExceeded, String message) {
        this.limitReached = limitReached;
        this.limitExceeded = limitExceeded;
        this.warningReached = limitReached && !limitExceeded;
        this.hasViolation = limitExceeded;
        this.hasWarning = this.warningReached;
        this.message = message;
    }
}
