/*
 * Decides whether a drop in progress lasts; it is entered when progress falls under 1 while a
 * segment is active. After the usual first-point, generated-event and segment-event steps, a stop
 * moves to TimedState and a lost signal to IdleState, both anchored at this point. Otherwise it
 * counts whole minutes since its own anchor. A short drop returns to MonitorState once progress
 * reaches 1. A long or forced drop emits a timeout from the anchor time and moves to
 * ExecutingState.
 */
package tracking.state;

import events.SegmentEvent;

import java.util.ArrayList;
import java.util.Date;

import location.LocationFix;
import app.eventlog.DutyEvent;
import tracking.TrackingContext;
import tracking.TrackingResult;

public final class PendingState extends BaseState {

  public final Date anchorDate;

  public PendingState(TrackingContext context, Date anchorDate) {
    super(context);
    this.anchorDate = anchorDate;
  }

  @Override
  public TrackingResult nextState(LocationFix point) {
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
    SegmentEvent segmentEvent = createSegmentEvent(point);
    if (segmentEvent != null) {
      result.events.add(segmentEvent);
    }

    // TimedState: StatusEvent
    if (!point.isMoving()) {
      result.events.add(createStatusEvent(point));
      TimedState nextState = new TimedState(context, point.getTimestamp().toDate());
      return applyState(nextState, point, result);
    }

    // IdleState
    if (!point.hasSignal()) {
      IdleState nextState = new IdleState(context, point.getTimestamp().toDate());
      return applyState(nextState, point, result);
    }

    long timestamp = point.getTimestamp().getMillis();
    // Counts truncated minutes: 270000 ms is 4.5 and counts as 4, so with minimumDurationMinutes 5
    // the point is still pending.
    int durabilityMinutes = (Double.valueOf(
        (timestamp - this.anchorDate.getTime()) / 1000.0 / 60.0).intValue());
    if (!forceTransition && durabilityMinutes < context.config.minimumDurationMinutes) {
      // MonitorState: SignalEvent
      if (point.getProgress() >= 1.0f) {
        result.events.add(createSignalEvent(point));
        MonitorState nextState = new MonitorState(context);
        return applyState(nextState, point, result);
      }

      // Still pending
      return result;
    }

    // ExecutingState: TimeoutEvent
    result.events.add(createTimeoutEvent(point, this.anchorDate.getTime()));
    // The timeout event has cleared segmentActive, so the executing state runs with no active
    // segment.
    ExecutingState nextState = new ExecutingState(context);
    return applyState(nextState, point, result);
  }
}
