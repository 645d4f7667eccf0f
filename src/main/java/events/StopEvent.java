package events;

import location.LocationFix;

/**
 * A stop ended: the vehicle moves again after a timed stop.
 */
public final class StopEvent extends TrackingEvent {
    public StopEvent(LocationFix point, EventTimer timer) {
        super(point, timer);
    }
}
