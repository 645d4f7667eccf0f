package location;

import org.joda.time.DateTime;

/**
 * One location fix fed to the trip-tracking states (tracking.state): position, speed and accuracy,
 * whether the GPS had a signal, the progress along the tracked segment (1 = its end) and the
 * elapsed time the states rebase on the first fix.
 */
public final class LocationFix {
    /** Speeds from this on (km/h) count as moving. */
    public static final float MOVING_SPEED_KMH = 5.0f;
    /** Fixes closer than this (metres), or than their combined accuracy, are near each other. */
    public static final double NEAR_METERS = 100.0;

    public DateTime timestamp;
    public double latitude;
    public double longitude;
    public float speedKmh;
    public float accuracyMeters;
    public boolean signal;
    public boolean first;
    public float progress;
    public float elapsed;

    public DateTime getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }

    /** The first fix of a trip. */
    public boolean isFirst() {
        return first;
    }

    public boolean isMoving() {
        return speedKmh >= MOVING_SPEED_KMH;
    }

    public boolean hasSignal() {
        return signal;
    }

    /** No position: both coordinates are 0. */
    public boolean isUnknown() {
        return latitude == 0.0 && longitude == 0.0;
    }

    public boolean isNear(LocationFix other) {
        return other != null && distanceMeters(other) <= Math.max(NEAR_METERS, accuracyMeters + other.accuracyMeters);
    }

    /** Great-circle distance to the other fix, in metres. */
    public double distanceMeters(LocationFix other) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(other.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(other.longitude - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public float getProgress() {
        return progress;
    }

    public float getElapsed() {
        return elapsed;
    }

    public void setElapsed(float elapsed) {
        this.elapsed = elapsed;
    }
}
