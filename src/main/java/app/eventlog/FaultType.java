package app.eventlog;

import app.rules.EventCode;

/**
 * A fault flag: the event type that reports it and its bit index in the fault flags.
 */
public interface FaultType {
    EventCode getEventType();
    /**
     * A bit position in DutyEvent.faultFlags, 0 to 31, not a mask.
     */
    int getIndex();
}
