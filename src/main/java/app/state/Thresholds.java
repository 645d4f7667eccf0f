/*
 * Holds three optional integer data-transfer settings; each may be null.
 */
package app.state;

public final class Thresholds {
    public Integer timerValue;
    public Integer successDaysToNextTransfer;
    public Integer failedDaysToNextTransfer;
}
