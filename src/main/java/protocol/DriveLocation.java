package protocol;

/**
 * Where and when a drive-period record was taken: device time (UTC ms), position, odometer (km)
 * and engine seconds.
 */
public class DriveLocation {
    public long timecode;
    public int eventType;
    public float latitude;
    public float longitude;
    public float odometer;
    public int engineSeconds;

    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "timecode %d odometer %.1f engine %d lat %f long %f",
                timecode, odometer, engineSeconds, latitude, longitude);
    }
}
