/*
 * Holds a timer's state and durations in milliseconds; state starts at -1 and every time value
 * starts at 0.
 */
package app.eventlog;

public final class TimerState
{
    public int state;
    public long startMillis;

    public long endMillis;
    public long drivingMillis;
    public long elapsedMillis;
    public long idleMillis;

    public TimerState()
    {
        this.endMillis = 0;
        this.state = -1;
        this.startMillis = 0;
        this.drivingMillis = 0;
        this.elapsedMillis = 0;
        this.idleMillis = 0;
    }
}
