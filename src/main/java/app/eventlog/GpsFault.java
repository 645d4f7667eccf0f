/*
 * The single GPS fault flag for event type 24, at bit index 0 of an event's fault flags.
 */
package app.eventlog;

import app.rules.EventCode;

// Fault flag reported with event type 24.
public enum GpsFault implements FaultType {
    GPS_FAULT;

    public final int code;

    GpsFault() {
        this.code = 0;
    }

    @Override
    public final EventCode getEventType() {
        return new EventCode(24);
    }

    @Override
    public final int getIndex() {
        return code;
    }
}
