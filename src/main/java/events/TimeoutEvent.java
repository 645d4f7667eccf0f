package events;

import location.LocationFix;

/**
 * The state waited its minimum duration since fromMillis without a change, so the segment ends.
 */
public final class TimeoutEvent extends TrackingEvent {
    public final long fromMillis;

    public TimeoutEvent(LocationFix point, EventTimer timer, long fromMillis) {
        super(point, timer);
        this.fromMillis = fromMillis;
    }
}
