/*
 * Checks that a long break restarts the Texas cycle. Two helpers build local-time dates and open a
 * new log header at midnight of a given day. The test feeds one tracker three days of statuses in
 * order, setting each day's header before its statuses. It then takes a summary for an hour of
 * on-duty time and reads the available duty, driving and short-haul time from the bundles.
 */
package app.hours.rules;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import solretix.CanadaDeferralType;
import solretix.CycleType;
import solretix.DutyStatus;
import solretix.HoursOfServiceSummary;
import solretix.HoursTracker;
import solretix.LogHeader;
import solretix.RuleConfig;

/** Three log days replayed as DutyCalcEngine does: each log's last event runs to the log's end. */
@RunWith(RobolectricTestRunner.class)
public class TexasRestartTest {
    /**
     * Milliseconds in an hour; every duration handed to the tracker is in milliseconds.
     */
    private static final long HOUR = 3600000L;

    /**
     * clear() empties every field before set, so seconds and milliseconds stay zero and two calls
     * with the same day and hour give equal dates in the default time zone.
     */
    static Date at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, day, hour, 0);
        return c.getTime();
    }

    /**
     * Called before each day's statuses, so each day's statuses follow a header dated that day at
     * 00:00.
     */
    static void startLog(HoursTracker tracker, int day) {
        tracker.setListener(new LogHeader(at(day, 0), false, false, false, CanadaDeferralType.None, null, false,
                false, false, false, null, false, 0, 0));
    }

    @Test
    public void thirtyFourHoursOffRestartTheCycle() {
        HoursTracker tracker = new TexasRules(new RuleConfig());
        CycleType texas = CycleType.Texas;
        startLog(tracker, 12);
        // The 12th adds up to 24 h: 6 off, 1 on, 10 driving and 7 off, so 11 h on duty come before
        // the break.
        tracker.applyStatus(at(12, 0), DutyStatus.OFF, 6 * HOUR, texas);
        tracker.applyStatus(at(12, 6), DutyStatus.ON, HOUR, texas);
        tracker.applyStatus(at(12, 7), DutyStatus.DRV, 10 * HOUR, texas);
        tracker.applyStatus(at(12, 17), DutyStatus.OFF, 7 * HOUR, texas);
        startLog(tracker, 13);
        tracker.applyStatus(at(13, 0), DutyStatus.OFF, 24 * HOUR, texas);
        startLog(tracker, 14);
        // 17:00 on the 12th to 04:00 on the 14th is 35 h off: the 11 h of the 12th no longer count.
        tracker.applyStatus(at(14, 0), DutyStatus.OFF, 4 * HOUR, texas);
        // The summary is asked at 04:00 on the 14th for one coming hour on duty.
        HoursOfServiceSummary state = tracker.createSummary(at(14, 4), DutyStatus.ON, HOUR, texas);

        // With the earlier 11 h no longer counted, the expected availability is 69 h of duty, 12 h
        // of driving and a 14 h short-haul window.
        assertEquals(69 * HOUR, tracker.bundleDutyTime(state).getLong("avail"));
        assertEquals(12 * HOUR, tracker.bundleDriveTime(state).getLong("avail"));
        assertEquals(14 * HOUR, tracker.bundleShortHaul(state).getLong("avail"));
    }
}
