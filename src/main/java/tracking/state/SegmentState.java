/*
 * Handles a point while stopped. It adds any segment event before the first-point and
 * generated-event steps, the reverse of most other states. It only leaves when the point moves: it
 * then adds stop and run events and hands the point to ExecutingState. A point that stays still
 * keeps this state.
 */
package tracking.state;

import events.SegmentEvent;

import java.util.ArrayList;

import location.LocationFix;
import app.eventlog.DutyEvent;
import tracking.TrackingContext;
import tracking.TrackingResult;

public final class SegmentState extends BaseState {

    public SegmentState(TrackingContext context) {
        super(context);
    }

    @Override
    public final TrackingResult nextState(LocationFix point) {
        TrackingResult result = new TrackingResult();
        if (point == null) {
            return new TrackingResult();
        }

        // SegmentEvent
        SegmentEvent event = createSegmentEvent(point);
        if (event != null) {
            result.events.add(event);
        }

        if (point.isFirst()) {
            context.firstFix = point;
        }

        // Generated events
        recordFirstFix(point);
        ArrayList<DutyEvent> events = context.eventGenerator.getEvents(point);
        result.events.addAll(events);

        // ExecutingState: StopEvent + RunEvent
        if (point.isMoving()) {
            result.events.add(createStopEvent(point));
            result.events.add(createRunEvent(point));

            ExecutingState nextState = new ExecutingState(context);
            return applyState(nextState, point, result);
        }

        return result;
    }
}
