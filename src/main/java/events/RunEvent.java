package events;

import location.LocationFix;

/**
 * The vehicle started moving again after a stop.
 */
public final class RunEvent extends TrackingEvent {
    public RunEvent(LocationFix point, EventTimer timer) {
        super(point, timer);
    }
}
