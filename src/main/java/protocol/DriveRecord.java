package protocol;

/**
 * One drive-period record read from the device: its event type (17 drive start, 18 drive end,
 * 5 reset), the device's status flags at the time and its location.
 */
public class DriveRecord {
    public int eventType;
    public int status;
    public DriveLocation location;

    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "type %d status %d %s", eventType, status, location);
    }
}
