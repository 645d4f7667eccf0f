/*
 * Carries only the stop's fix and its creation time, adding no fields.
 */
package events;

import location.LocationFix;

/**
 * The vehicle stopped.
 */
public final class StatusEvent extends TrackingEvent {
    public StatusEvent(LocationFix point, EventTimer timer) {
        super(point, timer);
    }
}
