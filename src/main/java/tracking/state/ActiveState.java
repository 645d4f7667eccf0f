/*
 * Handles a point while tracking is active. It records the first point, gathers generated and
 * segment events, then picks the next state from the point's movement, signal and progress. The
 * checks run in a fixed order: stopped, no signal, progress under 1, then progress at or over
 * completionRatio. The first match runs the new state on the same point through applyState. When
 * none matches, the result carries no next state, so applyState keeps this state.
 */
package tracking.state;

import events.SegmentEvent;

import java.util.ArrayList;

import location.LocationFix;
import app.eventlog.DutyEvent;
import tracking.TrackingContext;
import tracking.TrackingResult;

public final class ActiveState extends BaseState {

    public ActiveState(TrackingContext context) {
        super(context);
    }

    @Override
    public final TrackingResult nextState(LocationFix point) {
        TrackingResult result = new TrackingResult();
        if (point == null) {
            return new TrackingResult();
        }

        // Storing the first point here lets recordFirstFix skip it; later points get their elapsed
        // value rebased on it.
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

        // Transition to
        // SegmentState: StatusEvent + RunEvent
        if (!point.isMoving()) {
            // StatusEvent
            result.events.add(createStatusEvent(point));

            // RunEvent
            result.events.add(createRunEvent(point));

            SegmentState nextState = new SegmentState(context);
            return applyState(nextState, point, result);
        }
        else if (!point.hasSignal()) {
            result.events.add(createRunEvent(point));
            // The idle state is anchored at this point's time, so its timeout is measured from
            // here.
            IdleState nextState = new IdleState(context, point.getTimestamp().toDate());
            return applyState(nextState, point, result);
        }

        // ExecutingState
        if (point.getProgress() < 1.0f) {
            result.events.add(createRunEvent(point));

            ExecutingState nextState = new ExecutingState(context);
            return applyState(nextState, point, result);
        }

        // MonitorState
        if (point.getProgress() >= context.config.completionRatio) {
            result.events.add(createPairEvent(point, point));

            MonitorState nextState = new MonitorState(context);
            return applyState(nextState, point, result);
        }

        // Still Active
        return result;
    }

}
