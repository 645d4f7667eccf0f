/*
 * Handles a point after a stop, timed from its anchor. A moving point adds stop and run events and
 * moves to PendingState, anchored at this point. A still point is checked against
 * minimumDurationMinutes. Once that minimum is reached, or when forced, a timeout event from the
 * anchor is added and SegmentState takes over.
 */
package tracking.state;

import events.SegmentEvent;

import java.util.ArrayList;
import java.util.Date;

import location.LocationFix;
import app.eventlog.DutyEvent;
import tracking.TrackingContext;
import tracking.TrackingResult;

public final class TimedState extends BaseState {

    public final Date anchorDate;

    public TimedState(TrackingContext context, Date anchorDate) {
        super(context);
        this.anchorDate = anchorDate;
    }

    @Override
    public final TrackingResult nextState(LocationFix point) {
        TrackingResult result = new TrackingResult();
        if (point == null) {
            return new TrackingResult();
        }

        if (point.isFirst()) {
            context.firstFix = point;
        }

        // SegmentEvent
        SegmentEvent event = createSegmentEvent(point);
        if (event != null) {
            result.events.add(event);
        }

        // Generated events
        recordFirstFix(point);
        ArrayList<DutyEvent> events = context.eventGenerator.getEvents(point);
        result.events.addAll(events);

        // Transition to
        // PendingState: StopEvent + RunEvent
        if (point.isMoving()) {
            result.events.add(createStopEvent(point));
            result.events.add(createRunEvent(point));

            PendingState nextState = new PendingState(context, point.getTimestamp().toDate());
            return applyState(nextState, point, result);
        }

        // TimeoutEvent
        long timestamp = point.getTimestamp().getMillis();
        // Counts whole minutes, truncated: 330000 ms is 5.5 and counts as 5, enough for a minimum
        // of 5.
        int durabilityMinutes = (Double.valueOf(
                (timestamp - this.anchorDate.getTime()) / 1000.0 / 60.0).intValue() );
        if (forceTransition || durabilityMinutes >= context.config.minimumDurationMinutes) {
            // TimeoutEvent
            long fromMillis = this.anchorDate.getTime();
            // The timeout clears segmentActive. The point is still, so SegmentState keeps it and
            // the chain of states ends there.
            result.events.add(createTimeoutEvent(point, fromMillis));

            // SegmentState
            return applyState(new SegmentState(context), point, result);
        }

        // Still Timed
        return result;
    }
}
