/*
 * Holds one GPS and ELD reading: fix time, position, speed and distance, plus engine data. The
 * constructor marks unknown values with sentinels: -1 for satellites, speed, distance and
 * accuracy, null for both times, and zero coordinates. The checks below read those sentinels.
 * isLocationValid has a side effect: when it fails, it clears the session's last GPS position.
 */
package app.eventlog;

import app.rules.IgnitionState;

import java.util.Date;

import app.state.SessionState;

public final class DutyContext
{
    public int status;
    public int satellites;

    public final char indicatorA;
    public final char indicatorB;
    public final char indicatorC;

    public Date fixTime;
    public Date lastLocationTime;

    public float latitude;
    public float longitude;

    public float speedMeters;
    public float speedMph;
    public float distanceKm;

    public IgnitionState source;

    public int flags;
    public float accuracy;
    public float altitude;
    public float headingDegrees;
    public boolean hasFix;

    public DutyContext()
    {
        this.status = 0;
        this.indicatorA = '-';
        this.indicatorB = '-';
        this.indicatorC = '-';
        this.fixTime = null;
        this.flags = 0;
        this.satellites = -1;
        this.hasFix = false;
        this.speedMph = -1.0f;
        this.distanceKm = -1.0f;
        this.accuracy = -1.0f;
        this.lastLocationTime = null;
        this.latitude = 0.0f;
        this.longitude = 0.0f;
    }

    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "RedundantIfStatement"})
    public final boolean isTimeUnset()
    {
        if (this.fixTime == null) {
            return true;
        }

        // A fix time at the epoch together with a distance of exactly zero is treated the same as
        // a missing time.
        if (this.fixTime.equals(new Date(0)) && this.distanceKm == 0.0f)
        {
            return true;
        }

        return false;
    }

    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "ConstantConditions"})
    public final boolean isLocationValid()
    {
        // The flag bit with value 8 forces the location invalid. Otherwise the location needs a
        // last location time and a coordinate pair strictly inside the latitude and longitude
        // ranges.
        boolean result = (flags & 8) > 0 ?
                false : (this.lastLocationTime != null && GpsSource.isValidCoordinate(this.latitude, this.longitude));

        // If the location is invalid, clear the last GPS position.
        if (!result)
        {
            SessionState.getInstance().lastGps = null;
        }

        return result;
    }

    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "ConstantConditions"})
    public final boolean isUsableFix()
    {
        // Speed in meters is bucketed to whole miles. For example, 4000 m gives 2.49, which rounds
        // to 2 and passes the under-5 check. A value of -0.5 gives null and fails.
        Float bucket = GpsSource.toMileBucket(this.speedMeters);
        return bucket != null && bucket < 5 && GpsSource.isNonZeroCoordinate(this.latitude, this.longitude);
    }

    /**
     * Converts mph to km/h rounded to four decimals; for example, 60 mph gives 96.5606. The -1
     * sentinel gives -1.6093.
     */
    public final float getSpeedKmh() { return (float)Math.round(
            this.speedMph * 1.6093440 * 10000.0) / 10000.0f; }

    public final float getDistanceMiles() { return this.distanceKm / 1.6093440f; }

    /** Ixlanor samples: the sample's row key, engine state, rpm and engine hours (seconds). */
    public int id;
    public boolean engineRunning;
    public int rpm;
    public long engineHours;

    // Engine run time of the current trip (seconds) and the fuel level the ELD reports.
    public float tripSeconds;
    public float fuelLevel;

    /**
     * The record carries ELD data once its time is set.
     */
    public final boolean hasValidData() { return !isTimeUnset(); }
}
