package com.milafen.kmb.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.milafen.kmbapi.proxydata.DutySummary;

/**
 * Snapshot of drive and shift clock values; a null DutySummary leaves every field at zero.
 */
public class ClockData implements Parcelable {
    public long driveMillis = 0L;
    public long shiftMillis = 0L;
    public float driveLimitHours = 0f;
    public float shiftLimitHours = 0f;

    public ClockData(DutySummary dutySummary) {
        if (dutySummary != null) {
            this.driveMillis = dutySummary.getUsed();
            this.shiftMillis = dutySummary.getRemaining();
            this.driveLimitHours = dutySummary.getAllowed();
            this.shiftLimitHours = dutySummary.getAllowed();
        }
    }

    /**
     * Subtracts one second, never going below zero; 500 ms becomes 0, not -500.
     */
    public final void countdownShift() {
        // Force a zero minimum diff
        this.shiftMillis = Math.max(0, this.shiftMillis - 1000);
    }

    public final float getDriveLimitHours() {
        // Getters clamp negative stored values to zero and keep the clamped value.
        if (this.driveLimitHours < 0)
            this.driveLimitHours = 0;

        return this.driveLimitHours;
    }

    public final long getDriveMillis() {
        if (this.driveMillis < 0)
            this.driveMillis = 0;

        return this.driveMillis;
    }

    public final long getShiftMillis() {
        if (this.shiftMillis < 0)
            this.shiftMillis = 0;

        return this.shiftMillis;
    }

    public final double getUsageRatio() {

        // 1st choice is the ratio of the millisecond values. 2nd is the
        // equivalent ratio from the limits.

        double ratio = 0.0;

        // Uses shift over drive milliseconds when both are positive, e.g. 36,000,000 / 18,000,000
        // = 2.0. If shift is positive but drive is not, the result is 0.0. Only a zero or negative
        // shift falls back to the limit hours.
        if (this.shiftMillis > 0) {
            if (this.driveMillis > 0) {
                ratio = (double) this.getShiftMillis() / this.getDriveMillis();
            }
        } else {
            if (this.shiftLimitHours > 0f && this.driveLimitHours > 0f) {
                if (this.shiftLimitHours < 0f) {
                    this.shiftLimitHours = 0f;
                }
                ratio = (double) this.shiftLimitHours / this.getDriveLimitHours();
            }
        }

        return ratio;
    }

    /** The time left on this clock (ms); it counts down with countdownShift. */
    public final long getAvailableTime() {
        return getShiftMillis();
    }

    /** The clock's limit (ms), from its allowed hours. */
    public final long getAllowedTime() {
        return (long) (getDriveLimitHours() * 3600000L);
    }

    /** The allowed amount as a distance (miles), for the personal conveyance distance clock. */
    public final float getAllowedDistance() {
        return getDriveLimitHours();
    }

    /** How much of the limit is used, 0 to 100. */
    public final double getPercentage() {
        long allowed = getAllowedTime();
        if (allowed <= 0) {
            return 0.0;
        }
        return Math.min(100.0, getDriveMillis() * 100.0 / allowed);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Order is drive ms, shift ms, drive limit, shift limit; the Parcel constructor unpacks by
        // the same positions.
        dest.writeFloatArray(new float[]{
                this.driveMillis, this.shiftMillis,
                this.driveLimitHours, this.shiftLimitHours});
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ClockData createFromParcel(Parcel source) {
            return new ClockData(source);
        }

        @Override
        public ClockData[] newArray(int size) {
            return new ClockData[size];
        }
    };

    public ClockData(Parcel source) {

        // Pickup the values to be an array
        float[] props = new float[4];
        // readFloatArray needs the written length to match this four-element array, or it throws.
        source.readFloatArray(props);

        // Unpack the array onto the fields
        this.driveMillis = (int) props[0];
        this.shiftMillis = (int) props[1];
        this.driveLimitHours = props[2];
        this.shiftLimitHours = props[3];
    }
}
