package app.eventlog;

import app.rules.EventCode;

/**
 * Fault flags reported with event type 23.  Each value is a bit index in the fault flags.
 */
public enum MalfunctionFault implements FaultType {

    // Vehicle speed sensor fault.
    VSS_FAULT(9),

    // Odometer fault.
    ODO_FAULT(10),

    // Loss of power.
    POWER_FAULT(20);


    /**
     * A bit index, not a mask. POWER_FAULT tests mask 1 << 20 = 0x100000.
     */
    public final int code;

    MalfunctionFault(int code) {
        this.code = code;
    }

    @Override
    public final EventCode getEventType() {
        return new EventCode(23);
    }

    @Override
    public final int getIndex() {
        return code;
    }
}
