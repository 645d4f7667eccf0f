/*
 * Handles a point after the signal was lost. Unlike the other states, it neither rebases the first
 * point nor asks the event generator; it only adds a segment event, then chooses by signal,
 * movement and whether a segment is active. With signal, a moving point goes to MonitorState or
 * PendingState when a segment is active, and to ActiveState or ExecutingState when not, split at
 * progress 1. With signal, a stopped point goes to TimedState or SegmentState. Without signal, a
 * stopped point goes to TimedState and a moving one stays idle, possibly emitting a timeout.
 */
package tracking.state;

import events.EventTimer;
import events.SegmentEvent;
import events.StatusEvent;

import java.util.Date;

import location.LocationFix;
import tracking.TrackingContext;
import tracking.TrackingResult;

public final class IdleState extends BaseState {

    /**
     * Time the signal was lost. It is null when the one-argument constructor is used, which turns
     * the timeout check off.
     */
    public Date anchorDate;

    public IdleState(TrackingContext context) {
        super(context);
    }

    public IdleState(TrackingContext context, Date anchorDate) {
        super(context);
        this.anchorDate = anchorDate;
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

        if (point.hasSignal()) {
            if (point.isMoving()) {
                if (context.segmentActive) {
                    // MonitorState
                    if (point.getProgress() >= 1.0f) {
                        // SignalEvent, one second after the point
                        point.setTimestamp(point.getTimestamp().plusSeconds(1));
                        result.events.add(createSignalEvent(point));

                        MonitorState nextState = new MonitorState(context);
                        return applyState(nextState, point, result);
                    }

                    // PendingState
                    PendingState nextState = new PendingState(context, point.getTimestamp().toDate());
                    return applyState(nextState, point, result);
                }
                else {
                    // ActiveState
                    if (point.getProgress() >= 1.0f) {
                        // SignalEvent, one second after the point
                        point.setTimestamp(point.getTimestamp().plusSeconds(1));
                        result.events.add(createSignalEvent(point));

                        ActiveState nextState = new ActiveState(context);
                        return applyState(nextState, point, result);
                    }

                    // ExecutingState
                    ExecutingState nextState = new ExecutingState(context);
                    return applyState(nextState, point, result);
                }
            }
            // Stopped with signal
            else {
                if (context.segmentActive) {
                    // TimedState
                    TimedState nextState = new TimedState(
                        context, point.getTimestamp().toDate());
                    return applyState(nextState, point, result);
                }
                // SegmentState
                else {
                    SegmentState nextState = new SegmentState(context);
                    return applyState(nextState, point, result);
                }
            }
        }
        // Without signal
        else {
            Boolean gotStop = !point.isMoving();

            if (gotStop) {
                // StatusEvent (stopped, even without signal)
                StatusEvent statusEvent = createStatusEvent(point);
                // The point becomes the last point before a segment event built with the flag
                // true, unlike those from createSegmentEvent. That segment event is added ahead of
                // the status event.
                setLastPoint(point);

                // SegmentEvent, then the StatusEvent
                result.events.add(new SegmentEvent(point, new EventTimer(context.config.getClock()), true));
                result.events.add(statusEvent);

                // TimedState
                TimedState nextState = new TimedState(context, point.getTimestamp().toDate());
                return applyState(nextState, point, result);
            }
            // Timeout and reporting
            else if (anchorDate != null) {
                long timestamp = point.getTimestamp().getMillis();
                long timeDiff = timestamp - anchorDate.getTime();
                // Counts whole minutes since the anchor, truncated: 150000 ms is 2.5 minutes and
                // counts as 2.
                int diffMinutes = Double.valueOf(timeDiff / 1000.0 / 60.0).intValue();

                // TimeoutEvent
                if (forceTransition || context.segmentActive && diffMinutes >= context.config.minimumDurationMinutes) {
                    result.events.add(createTimeoutEvent(point, anchorDate.getTime()));
                }
            }
        }

        // A moving point without signal stays in this state whether or not a timeout was added.
        return result;
    }
}
