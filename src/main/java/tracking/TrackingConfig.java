package tracking;

import java.time.Clock;

/**
 * Settings of the trip-tracking states: the clock events are stamped with, how long (minutes) a
 * stop or pending state lasts before it times out, and the progress at which a segment counts as
 * complete.
 */
public final class TrackingConfig {
    public Clock clock = Clock.systemUTC();
    public int minimumDurationMinutes = 5;
    public float completionRatio = 1.0f;

    public Clock getClock() {
        return clock;
    }
}
