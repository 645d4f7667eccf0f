package events;

import location.LocationFix;

/**
 * An event the trip-tracking states (tracking.state) raise for a location fix.
 */
public abstract class TrackingEvent {
    public final LocationFix point;
    public final EventTimer timer;

    protected TrackingEvent(LocationFix point, EventTimer timer) {
        this.point = point;
        this.timer = timer;
    }
}
