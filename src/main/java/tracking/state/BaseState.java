package tracking.state;

import events.EventTimer;
import events.PairEvent;
import events.RunEvent;
import events.SegmentEvent;
import events.SignalEvent;
import events.StatusEvent;
import events.StopEvent;
import events.TimeoutEvent;

import location.LocationFix;
import tracking.TrackingContext;
import tracking.TrackingResult;

/**
 * Base of the tracking states. Each state turns one point into events and an optional next state.
 */
public abstract class BaseState
{
    public final TrackingContext context;
    /**
     * When set, the minimum duration checks in the Timed, Pending and Idle states are skipped.
     */
    public boolean forceTransition = false;

    @SuppressWarnings("WeakerAccess")
    public BaseState(TrackingContext context)
    {
        this.context = context;
    }

    abstract public TrackingResult nextState(LocationFix point);

    /**
     * Runs the next state on the point, adds its events to the last result and follows
     * any further state it hands on, recursively.
     *
     * @param nextState
     *        Next state: Any state will do
     * @param point
     *        Current point
     * @param lastResult
     *        Result the events are collected in
     * @return the last result, holding the final state
     */
    public static TrackingResult applyState(BaseState nextState, LocationFix point, TrackingResult lastResult)
    {
        // The same point is fed to every chained state, and their events are appended in order.
        // The first state that hands on nothing becomes the final state.
        TrackingResult result = nextState.nextState(point);

        lastResult.events.addAll(result.events);
        if (null != result.nextState) {
            return applyState(result.nextState, point, lastResult);
        }

        // End recursing
        lastResult.nextState = nextState;
        return lastResult;
    }

    public final void recordFirstFix(LocationFix point)
    {
        // The first fix itself is not processed
        if (point == null || point.isFirst()) {
            return;
        }

        // Elapsed time relative to the first fix, or remember this point as the first one
        LocationFix firstFix = context.firstFix;
        if (firstFix != null) {
            // Rebased to the first fix, then multiplied by 1000. For example, 12.5 minus 10.0
            // gives 2500.
            point.setElapsed((point.getElapsed() - firstFix.getElapsed()) * 1000.0f);
        }
        else {
            // With no first fix yet, this point becomes the reference, and its elapsed value stays
            // as it is.
            context.firstFix = point;
        }
    }

    /**
     * Create a new instance of {@link TimeoutEvent} from LocationFix point. This
     * indicates that a timeout happened.
     */
    public final TimeoutEvent createTimeoutEvent(LocationFix point, long time)
    {
        // A timeout ends the active segment, and IdleState branches on this flag.
        context.segmentActive = false;

        setLastPoint(point);

        return new TimeoutEvent(point,
                 new EventTimer(context.config.getClock()), time);
    }

    /**
     * Create a new instance of {@link PairEvent} from LocationFix point.
     */
    public final PairEvent createPairEvent(LocationFix point, LocationFix nums)
    {
        // A pair marks a segment as active.
        context.segmentActive = true;

        setLastPoint(point);

        return new PairEvent(point, nums,
                 new EventTimer(context.config.getClock()));
    }

    public final SegmentEvent createSegmentEvent(LocationFix point)
    {
        // With a last point, both points must be moving and near each other. Without one, the
        // point must be moving and either not unknown or without signal.
        if (context.lastPoint != null) {
            // Must moving and near the last point
            if (context.lastPoint.isMoving() && point.isMoving() && point.isNear(context.lastPoint)) {
                setLastPoint(point);

                return new SegmentEvent(point,
                        new EventTimer(context.config.getClock()), false);
            }
        }
        else {
            if (point.isMoving()) {
                if (!point.isUnknown() || !point.hasSignal()) {
                    setLastPoint(point);
                    return new SegmentEvent(point,
                             new EventTimer(context.config.getClock()), false);
                }
            }
        }

        return null;
    }

    /**
     * Every create method also sets the last point, so the order of events decides what
     * createSegmentEvent compares against later.
     */
    public final StatusEvent createStatusEvent(LocationFix point) {
        setLastPoint(point);
        return new StatusEvent(point,
            new EventTimer(context.config.getClock()));
    }

    public final StopEvent createStopEvent(LocationFix point) {
        setLastPoint(point);
        return new StopEvent(point,
            new EventTimer(context.config.getClock()));
    }

    public final SignalEvent createSignalEvent(LocationFix point) {
        setLastPoint(point);
        return new SignalEvent(point,
            new EventTimer(context.config.getClock()));
    }

    public final RunEvent createRunEvent(LocationFix point) {
        setLastPoint(point);
        return new RunEvent(point,
            new EventTimer(context.config.getClock()));
    }

    /**
     * 设置上一个点
     */
    public final void setLastPoint(LocationFix point) {
        // An equal point keeps the existing reference.
        if (context.lastPoint != null && point.equals(context.lastPoint)) {
            return;
        }

        context.lastPoint = point;
    }
}
