package app.eventlog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

/** A GPS reading parsed from a little-endian buffer. */
public final class GpsSource {
    public long timestamp;
    public float latitude;
    public float longitude;
    public int odometer;
    public float speed;

    /**
     * Reads 24 bytes from the current position: 8 time, 4 and 4 coordinates, 2 skipped, 2 speed, 2
     * skipped, 2 odometer. It leaves the buffer in little-endian order and throws
     * BufferUnderflowException if fewer bytes remain.
     */
    public static GpsSource parse(ByteBuffer buffer) {

        GpsSource result = null;

        buffer.order(ByteOrder.LITTLE_ENDIAN);
        result = new GpsSource();
        result.timestamp = buffer.getLong();
        // Example: a raw value of 162,000,000 gives 45.0.
        result.latitude = (float)buffer.getInt() / 3600000.0f;
        result.longitude = (float)buffer.getInt() / 3600000.0f;

        // Skip two bytes.
        buffer.get();
        buffer.get();

        // Hundredths converted by the km-to-mile factor. Example: 10000 gives 100 km/h, about
        // 62.14 mph.
        result.speed = (float)buffer.getShort() / 100.0f * 0.6213712f;

        // Skip a short.
        buffer.getShort();

        // Masked so the short reads as unsigned, 0 to 65535.
        result.odometer = (buffer.getShort() & 0xFFFF);

        return result;
    }

    public final Date getDate() { return new Date(this.timestamp); }

    public final Date getTimestamp() { return getDate(); }

    public static GpsSource fromByteBuffer(ByteBuffer buffer) {
        return parse(buffer);
    }

    public static boolean isValidLatLon(float latitude, float longitude) {
        return isValidCoordinate(latitude, longitude);
    }

    /**
     * Converts meters to whole miles, clamped to 0..6.  Values below -1 give 6; other negative
     * values give null.
     */
    public static Float toMileBucket(float value) {

        Float result = null;

        if (value >= 0.0f) {

            value /= 1609.344f;

            // Example: 4000 m is about 2.49 and rounds to 2.
            value = (float)Math.round(value);

            if (value < 0) {
                value = 0.0f;
            } else if (value > 6) {
                value = 6;
            }

            result = (value);
        } else {
            if (value < -1.0f) { result = (Float)6.0f; }
        }
        return result;
    }

    // Validates a coordinate pair from a GPS signal.
    public static boolean isValidCoordinate(float latitude, float longitude)
    {

        // Simple checks based on valid lat/long pair definitions.
        if (!(latitude > -90.0f && latitude < 90.0f)) { return false; }
        if (!(longitude > -180.0f && longitude < 180.0f)) { return false; }
        // A coordinate of -1 counts as invalid. The bounds are exclusive, so exactly ±90 or ±180
        // fails, and NaN fails the range checks.
        if (latitude == -1.0f || longitude == -1.0f ) { return false; }

        return true;
    }

    // Some functions require a non-zero coordinate pair.
    public static boolean isNonZeroCoordinate(float lat, float lng)
    {
        return GpsSource.isValidCoordinate(lat, lng) && lat != 0.0d && lng != 0.0d;
    }
}
