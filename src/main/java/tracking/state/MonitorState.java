/*
 * Handles a point while a segment is being monitored, after the usual first-point, generated-event
 * and segment-event steps. A stopped point adds status and run events and moves to TimedState. A
 * moving point without signal adds a run event and moves to IdleState. Progress under 1 adds a run
 * event and moves to PendingState. Each new state is anchored at this point's time, and a moving
 * point with signal and progress of 1 or more stays here.
 */
package tracking.state;

import events.SegmentEvent;

import java.util.ArrayList;

import location.LocationFix;
import app.eventlog.DutyEvent;
import tracking.TrackingContext;
import tracking.TrackingResult;

public final class MonitorState extends BaseState {

    public MonitorState(TrackingContext context) {
        super(context);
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

        // Generated events
        recordFirstFix(point);
        ArrayList<DutyEvent> events = context.eventGenerator.getEvents(point);
        result.events.addAll(events);

        // SegmentEvent
        SegmentEvent event = createSegmentEvent(point);
        if (event != null) {
            result.events.add(event);
        }

        // The stop test comes first, so a stopped point without signal goes to TimedState, not
        // IdleState.
        Boolean gotStop = !point.isMoving();

        // TimedState: StatusEvent + RunEvent
        if (gotStop) {
            result.events.add(createStatusEvent(point));
            result.events.add(createRunEvent(point));
            TimedState nextState = new TimedState(context, point.getTimestamp().toDate());
            return applyState(nextState, point, result);
        }

        // IdleState
        if (!point.hasSignal()) {
            result.events.add(createRunEvent(point));
            IdleState nextState = new IdleState(context, point.getTimestamp().toDate());
            return applyState(nextState, point, result);
        }

        // PendingState
        if (point.getProgress() < 1.0f) {
            result.events.add(createRunEvent(point));
            PendingState nextState = new PendingState(context, point.getTimestamp().toDate());
            return applyState(nextState, point, result);
        }

        return result;
    }
}
