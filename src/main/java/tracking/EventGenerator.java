package tracking;

import app.eventlog.DutyEvent;

import java.util.ArrayList;

import location.LocationFix;

/**
 * Turns a location fix into the duty events it implies (the trip-tracking states add them to
 * their result).
 */
public interface EventGenerator {
    ArrayList<DutyEvent> getEvents(LocationFix point);
}
