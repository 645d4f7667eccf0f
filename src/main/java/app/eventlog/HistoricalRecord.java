package app.eventlog;

/**
 * One status-history sample read from an ELD: time, odometer (km), speed (km/h), engine hours and
 * status flags at that moment. A record the device has not filled has timestamp 0.
 */
public class HistoricalRecord {
    public long timestamp;
    public float odometer;
    public float speed;
    public float engineHours;
    public int statusFlags;
    public int recordType;
    /** The GPS fix taken with the record; null when the device sent none. */
    public GpsSource gpsSource;
    /** For a drive-off record: how long the driving lasted (seconds). */
    public long duration;

    public float getOdometerReading() {
        return odometer;
    }

    public boolean isEmpty() {
        return timestamp == 0L;
    }
}
