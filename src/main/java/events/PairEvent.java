package events;

import location.LocationFix;

/**
 * Two fixes paired into an active segment (the segment starts).
 */
public final class PairEvent extends TrackingEvent {
    public final LocationFix other;

    public PairEvent(LocationFix point, LocationFix other, EventTimer timer) {
        super(point, timer);
        this.other = other;
    }
}
