package events;

import location.LocationFix;

/**
 * A moving fix that continues the current segment; signalLost marks the one recorded when the
 * vehicle stopped while the GPS signal was lost.
 */
public final class SegmentEvent extends TrackingEvent {
    public final boolean signalLost;

    public SegmentEvent(LocationFix point, EventTimer timer, boolean signalLost) {
        super(point, timer);
        this.signalLost = signalLost;
    }
}
