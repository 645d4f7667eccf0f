package events;

import java.time.Clock;

/**
 * When a tracking event (tracking.state) was made, read from the tracking configuration's clock.
 */
public final class EventTimer {
    public final long createdMillis;

    public EventTimer(Clock clock) {
        this.createdMillis = clock.millis();
    }
}
