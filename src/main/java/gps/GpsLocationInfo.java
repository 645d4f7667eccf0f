package gps;

import java.util.Date;

/**
 * Where an ELD event happened: its GPS position (null when there is none) and the place name
 * decoded for it.
 */
public final class GpsLocationInfo {
    public final MandateGpsLocation gpsLocation;
    public final String geolocation;
    public final float speed;
    public final boolean manualEntry;

    public GpsLocationInfo(MandateGpsLocation gpsLocation, String geolocation, float speed, boolean manualEntry) {
        this.gpsLocation = gpsLocation;
        this.geolocation = geolocation;
        this.speed = speed;
        this.manualEntry = manualEntry;
    }

    /**
     * Builds the location of a status record from its position and time.
     */
    public static final class StatusRecordBuilder {
        public double latitude;
        public double longitude;
        public Date timestamp;
        public float speed;
        public String geolocation;
        public boolean manualEntry;

        public GpsLocationInfo build() {
            MandateGpsLocation.GpsLocationBuilder position = new MandateGpsLocation.GpsLocationBuilder();
            position.latitude = latitude;
            position.longitude = longitude;
            position.timestamp = timestamp;
            return new GpsLocationInfo(position.build(), geolocation, speed, manualEntry);
        }
    }
}
