package app.eventlog;

/**
 * One event record as a device link reads it (DeviceService.readRecords / requestEventRecord /
 * requestEvents); EobrReader copies it into the DutyEvent its callers hold.
 */
public final class EventReading {
    public int id;
    public int code;
    /** UTC milliseconds. */
    public long timestamp;
    public float odometerKm;
    public int engineSeconds;
    /** Where the record was taken, when the device's record holds a position (0 otherwise). */
    public float latitude;
    public float longitude;
    /** The record's fault bits (DutyEvent.faultFlags). */
    public int faultFlags;
    /** The record's status (DutyEvent.statusData): a power fault's jumps. */
    public com.milafen.kmbapi.kmbeobr.StatusData statusData;

}
