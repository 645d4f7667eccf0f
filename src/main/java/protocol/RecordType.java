package protocol;

/**
 * The record streams a history read can ask the device for.
 */
public enum RecordType {
    /** Drive-period records: drive starts (17), ends (18, or 5 on a reset) and positions between. */
    DRIVEPERIOD
}
