package app.eld;

import app.timesync.DeviceTimeKeeper;
import app.timesync.TimeKeeper;

import app.eventlog.DutyEvent;
import app.rules.EventCode;
import app.eventlog.FaultType;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * accumulates the time during which any of the given flags is set on events of one type
 */
final public class DutyPeriodTracker {
    /**
     * start of the currently active segment, or null if no segment is active
     */
    public DateTime segmentStart = null;
    /**
     * the most recent DateTime that resolved to false for the Flag of this tracker
     */
    public DateTime segmentEnd = null;
    /**
     * date and time to stop tracking.  Active segments are clamped to it and segments ending
     * after it are not accumulated
     */
    public DateTime limit = null;
    /**
     * the type of event to track continuous segments for
     */
    public EventCode eventFlag = null;
    /**
     * flags that mark an event as active
     */
    public List<FaultType> events = null;
    /**
     * source of the current time
     */
    public TimeKeeper context = null;
    /**
     * total duration of the completed segments tracked so far
     */
    public Duration totalDuration = null;
    /**
     * the most recent event given to this tracker
     */
    public DutyEvent lastEvent = null;


    /**
     * Throws IllegalArgumentException if any flag's event type value differs from eventFlag's, so
     * every flag describes the tracked event type.
     */
    public DutyPeriodTracker(DateTime limit, EventCode eventFlag, ArrayList<FaultType> events,
                             TimeKeeper context) {
        totalDuration = new Duration(0);
        this.eventFlag = eventFlag;
        this.limit = limit;
        this.context = context;
        this.events = events;
        for (FaultType fault : events) {
            if (eventFlag.value != fault.getEventType().value)
                throw new IllegalArgumentException(String.format("Specified IDataFlag type %s does not correspond to provided EventType %s", fault.getClass().getSimpleName(), eventFlag.getDescription()));
        }
    }


    /**
     * @return total Duration of the completed segments plus the currently active segment up to
     * the current time
     */
    public Duration getElapsed() {
        // With no open segment, the total of the completed segments is returned unchanged.
        Duration elapsed = this.totalDuration;
        if (segmentStart != null) {
            // context must be a DeviceTimeKeeper or the cast throws. The open segment is measured
            // up to the keeper's current time.
            elapsed = totalDuration.plus(new Duration(segmentStart, ((DeviceTimeKeeper) context).currentTime()));
        }

        return elapsed;
    }

    /**
     * evaluates DutyEvent for the flags of this tracker.  A flagged event starts or continues
     * a segment, an unflagged one ends the active segment and adds it to the total.
     * Events of another type are ignored.
     *
     * @param current DutyEvent with a DateTime timestamp
     */
    public void recordEvent(DutyEvent current) {
        // Null events and events of another type leave every field unchanged, including lastEvent.
        if (current == null) return;
        if (current.eventType != eventFlag.value) {
            return;
        }
        lastEvent = current;
        DateTime eventTime = new DateTime(current.timestamp);

        // One matching flag is enough to treat the event as active.
        boolean onEvent = false;
        for (FaultType fault : events) {
            if (current.hasFault(fault)) {
                onEvent = true;
                break;
            }
        }
        if (onEvent) onEvent(eventTime);
        else offEvent(eventTime);
    }

    private void onEvent(DateTime activationTime) {
        // A segment starts only when none is open, so repeated flagged events keep the earlier
        // start.
        if (segmentStart == null) {
            segmentStart = activationTime;
            segmentEnd = null;
        }
        // This runs for continuing segments too, so an open start can be replaced by limit on any
        // later flagged event.
        if (segmentStart.isBefore(limit)) {
            segmentStart = limit;
            segmentEnd = null;
        }
    }

    private void offEvent(DateTime deactivationTime) {
        // The segment is added only when one is open and the check against limit allows it.
        // Otherwise it is dropped, but it is still closed.
        if (segmentStart != null && deactivationTime.isBefore(limit) == false) {
            totalDuration = totalDuration.plus(new Duration(segmentStart, deactivationTime));
        }
        // An unflagged event with no open segment still updates segmentEnd.
        segmentStart = null;
        segmentEnd = deactivationTime;
    }
}
