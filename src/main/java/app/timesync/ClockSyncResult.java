package app.timesync;

import java.util.Date;

/**
 * Picks the time to trust from the clocks a sync gathers, in this order: the server (DMO) time,
 * the ELD's GPS time, the ELD clock, the mobile device. An ELD time earlier than the ELD's newest
 * stored record (its drift reference) has run backwards and is passed over.
 */
public final class ClockSyncResult {
    /**
     * ELD timing compliance allows 10 minutes from UTC.
     */
    public static final long TOLERANCE_MILLIS = 10L * 60L * 1000L;

    public final Date eobrTime;
    public final Date eobrGpsTime;
    public final Date eobrDriftTime;
    public final Date dmoTime;
    public final Date androidDeviceTime;
    /** The ELD clock read again after the sync, to check the timing malfunction against. */
    public Date referenceTime;
    private final Date resolved;
    private final TimeKeeper.TimeSource timeSource;

    public ClockSyncResult(Date eobrTime, Date eobrGpsTime, Date eobrDriftTime, Date dmoTime, Date androidDeviceTime) {
        this.eobrTime = eobrTime;
        this.eobrGpsTime = eobrGpsTime;
        this.eobrDriftTime = eobrDriftTime;
        this.dmoTime = dmoTime;
        this.androidDeviceTime = androidDeviceTime;
        if (dmoTime != null) {
            resolved = dmoTime;
            timeSource = TimeKeeper.TimeSource.TimeSourceServer;
        } else if (notBeforeDrift(eobrGpsTime)) {
            resolved = eobrGpsTime;
            timeSource = TimeKeeper.TimeSource.TimeSourceEobrGps;
        } else if (notBeforeDrift(eobrTime)) {
            resolved = eobrTime;
            timeSource = TimeKeeper.TimeSource.TimeSourceEobr;
        } else {
            resolved = androidDeviceTime != null ? androidDeviceTime : new Date();
            timeSource = TimeKeeper.TimeSource.TimeSourceMobileDevice;
        }
    }

    private boolean notBeforeDrift(Date time) {
        return time != null && (eobrDriftTime == null || !time.before(eobrDriftTime));
    }

    public Date resolvedTime() {
        return resolved;
    }

    public TimeKeeper.TimeSource getTimeSource() {
        return timeSource;
    }

    /**
     * True when the two times are at most TOLERANCE_MILLIS apart, or when either is unknown (there
     * is nothing to compare).
     */
    public static boolean isWithinTolerance(Date time, Date reference) {
        if (time == null || reference == null) {
            return true;
        }
        return Math.abs(time.getTime() - reference.getTime()) <= TOLERANCE_MILLIS;
    }
}
