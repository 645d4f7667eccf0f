/*
 * Handles a point while a run is executing, after the same first-point, generated-event and
 * segment-event steps as the other moving states. A stopped point ends in SegmentState, and a
 * point without signal goes to IdleState with no anchor time. Progress strictly between 1 and
 * completionRatio goes to ActiveState. Progress at or over completionRatio goes to MonitorState,
 * with a pair event that marks the segment active. Anything else, including progress of exactly 1,
 * stays here.
 */
package tracking.state;

import events.SegmentEvent;

import java.util.ArrayList;

import location.LocationFix;
import app.eventlog.DutyEvent;
import tracking.TrackingContext;
import tracking.TrackingResult;

public final class ExecutingState extends BaseState {

    public ExecutingState(TrackingContext context) {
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

        // Transition: Stopped
        if (!point.isMoving()) {
            // StatusEvent
            result.events.add(createStatusEvent(point));

            // Create SegmentState
            SegmentState nextState = new SegmentState(context);
            // Calls the segment state directly instead of through applyState. The point is not
            // moving, and SegmentState only hands on a moving point, so it is always the final
            // state here.
            TrackingResult next = nextState.nextState(point);
            result.events.addAll(next.events);
            result.nextState = nextState;

            return result;
        }
        // Transition: Losing signal
        else if (!point.hasSignal()) {
            // No anchor date is passed, so this idle state never emits a timeout for moving points
            // without signal.
            IdleState nextState = new IdleState(context);
            return applyState(nextState, point, result);
        }
        // Transition: ActiveState
        else if (point.getProgress() > 1.0f && point.getProgress() < context.config.completionRatio) {
            result.events.add(createSignalEvent(point));
            ActiveState nextState = new ActiveState(context);
            return applyState(nextState, point, result);
        }
        // Transition: MonitorState
        else if (point.getProgress() >= context.config.completionRatio) {
            result.events.add(createSignalEvent(point));
            result.events.add(createPairEvent(point, point));
            MonitorState nextState = new MonitorState(context);
            return applyState(nextState, point, result);
        }

        // Still Executing
        return result;
    }
}
