package app.logs;

import app.rules.BusEvent;

import java.util.Date;

/**
 * A driver's duty status and the time it began.
 */
public final class StatusChange {
    public final Date startTime;
    public final BusEvent dutyStatus;

    public StatusChange(Date startTime, BusEvent dutyStatus) {
        this.startTime = startTime;
        this.dutyStatus = dutyStatus;
    }
}
