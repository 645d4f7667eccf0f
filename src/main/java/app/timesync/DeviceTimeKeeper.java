/*
 * Shifts device clock readings by a stored offset. setTime keeps the device time minus the given
 * time, along with its source, and currentTime subtracts that offset from a fresh device reading.
 * One lazily created instance is shared through getInstance, and TimeSyncManager also writes
 * offsetMillis directly.
 */
package app.timesync;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;

import logging.Logger;

public final class DeviceTimeKeeper implements TimeKeeper {
    /**
     * Device time minus reference time, in milliseconds; zero until it is set.
     */
    public long offsetMillis;
    public TimeSource timeSource = TimeSource.TimeSourceMobileDevice;
    public static DeviceTimeKeeper instance;

    public static TimeKeeper getInstance() {
        if (instance == null) {
            instance = new DeviceTimeKeeper();
        }
        return instance;
    }

    public final DateTime currentTime() {
        DateTime time = new DateTime();
        long j = this.offsetMillis;
        // A zero offset returns the device time unchanged. The offset is device minus reference
        // time, so it is taken off.
        return j != 0 ? time.minus(j) : time;
    }

    public final Date startOfDay(Date date, TimeZone timeZone) {
        Calendar instance2 = Calendar.getInstance();
        instance2.setTimeZone(timeZone);
        instance2.setTime(date);
        // Calendar fields 10, 12, 13, 14 and 9 are HOUR, MINUTE, SECOND, MILLISECOND and AM_PM.
        // Zeroing them in the given zone gives midnight, so 15:42:10.500 becomes 00:00:00.000 on
        // the same date.
        instance2.set(10, 0);
        instance2.set(12, 0);
        instance2.set(13, 0);
        instance2.set(14, 0);
        instance2.set(9, 0);
        return instance2.getTime();
    }

    public final java.util.Date currentDate() {
        return currentTime().toDate();
    }

    public final void setTime(DateTime dateTime, TimeSource timeSource) {
        // Example: the device reads 12:00:05 and dateTime is 12:00:00, so the offset is 5000.
        // currentTime later turns a device reading of 12:10:05 into 12:10:00.
        this.offsetMillis = new DateTime().getMillis() - dateTime.getMillis();
        this.timeSource = timeSource;
        Logger.info("TimeKeeper", "TimeKeeper - Setting timekeeper time:" + dateTime + " time source used:" + timeSource.name());
    }

    // Other names of currentTime/currentDate, as callers use them.

    public final java.util.Date getCurrentDate() {
        return currentDate();
    }

    public final java.util.Date getCurrentTime() {
        return currentDate();
    }

    public final DateTime getCurrentDateTime() {
        return currentTime();
    }

    public final DateTime getClockDate() {
        return currentTime();
    }
    /** The device clock reading now (currentTime()). */
    public final DateTime getClock() {
        return currentTime();
    }
}
