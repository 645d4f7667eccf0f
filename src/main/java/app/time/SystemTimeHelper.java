package app.time;

import java.util.Date;

import org.joda.time.DateTime;

import app.timesync.DeviceTimeKeeper;
import app.timesync.TimeKeeper;

/**
 * Keeps the time of the latest engine power-up and aligns the app clock with the ELD's time of a
 * power-up event.
 */
public final class SystemTimeHelper {
    private static Date powerUpTime;

    private SystemTimeHelper() {
    }

    public static void setPowerUpTime(Date time) {
        powerUpTime = time;
    }

    /** A null time leaves the clock as it is. */
    public static void syncSystemTime(Date time) {
        if (time != null) {
            ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).setTime(new DateTime(time), TimeKeeper.TimeSource.TimeSourceEobr);
        }
    }
}
