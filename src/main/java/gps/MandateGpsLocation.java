package gps;

import java.util.Date;

/**
 * The GPS position recorded with an ELD event: latitude and longitude in degrees, the fix time,
 * whether the position was stored at reduced precision, and the distance since the last fix.
 * Immutable; GpsLocationBuilder makes changed copies.
 */
public final class MandateGpsLocation {
    public final Double latitude;
    public final Double longitude;
    public final Date timestamp;
    public final boolean reducedPrecision;
    public final Float distance;

    private MandateGpsLocation(GpsLocationBuilder builder) {
        latitude = builder.latitude;
        longitude = builder.longitude;
        timestamp = builder.timestamp;
        reducedPrecision = builder.reducedPrecision;
        distance = builder.distance;
    }

    public static final class GpsLocationBuilder {
        public Double latitude;
        public Double longitude;
        public Date timestamp;
        public boolean reducedPrecision;
        public Float distance;

        public GpsLocationBuilder copyFrom(MandateGpsLocation location) {
            latitude = location.latitude;
            longitude = location.longitude;
            timestamp = location.timestamp;
            reducedPrecision = location.reducedPrecision;
            distance = location.distance;
            return this;
        }

        public MandateGpsLocation build() {
            return new MandateGpsLocation(this);
        }
    }
}
