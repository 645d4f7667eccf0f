package events;

import location.LocationFix;

/**
 * The tracked segment reached its end (the fix's progress reached 1).
 */
public final class SignalEvent extends TrackingEvent {
    public SignalEvent(LocationFix point, EventTimer timer) {
        super(point, timer);
    }
}
