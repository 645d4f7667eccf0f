package app.eventlog;

import com.milafen.kmbapi.proxydata.GpsLocation;

import java.util.Date;

/**
 * One drive (HOS data) record stored by an ELD: when and where it was taken, the odometer and
 * engine hours, and for a finished drive period its length (elapsed seconds) and distance.
 */
public class HosDataRecord {
    /**
     * Device record id; -1 asks the device for the newest record.
     */
    public int id = -1;
    public int driverId;
    public long timestamp;
    public float latitude;
    public float longitude;
    public float odometerKm;
    public float tripOdometerKm;
    public int engineHoursSeconds;
    public int elapsed;
    public short accuracyRounded;

    public final Date getDate() {
        return new Date(timestamp);
    }

    public final GpsLocation getGpsLocation() {
        return new GpsLocation(getDate(), latitude, longitude);
    }

    public final float getDistanceMiles() {
        return tripOdometerKm / 1.609344f;
    }
}
