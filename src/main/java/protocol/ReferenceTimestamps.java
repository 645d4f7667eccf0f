package protocol;

/**
 * The device's read markers (UTC ms): how far the app has read its status history (eobrTime),
 * events, trips, malfunctions and diagnostics, and the last unidentified-event sequence id. A
 * value of -1 leaves that marker unchanged.
 */
public class ReferenceTimestamps {
    public long eobrTime;
    public long eventTime;
    public long tripTime;
    public long malfunctionTime;
    public long diagnosticTime;
    public int sequenceId;
}
