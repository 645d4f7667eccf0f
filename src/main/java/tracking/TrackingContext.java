package tracking;

import location.LocationFix;

/**
 * What the trip-tracking states share: the settings, the first and last fixes, whether a segment
 * is active, and the generator of duty events.
 */
public final class TrackingContext {
    public final TrackingConfig config;
    public final EventGenerator eventGenerator;
    public LocationFix firstFix;
    public LocationFix lastPoint;
    public boolean segmentActive;

    public TrackingContext(TrackingConfig config, EventGenerator eventGenerator) {
        this.config = config;
        this.eventGenerator = eventGenerator;
    }
}
