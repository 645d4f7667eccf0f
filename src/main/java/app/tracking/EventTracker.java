package app.tracking;

/**
 * A tracker that follows the driver's duty events (IntermediateEventTracker); DriveEventListener
 * hands the drive start and end events to it.
 */
public interface EventTracker {
}
