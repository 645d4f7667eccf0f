package app.firmware2;

/** States of the firmware state machine. */
public interface FirmwareStep {

    /** True while this state is blocking. */
    boolean isBlocking();

    /** Proceed to next step in the firmware state machine. */
    FirmwareStep next();
}
