package app.hours.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import app.rules.ExemptLogType;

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

/**
 * Replays one log day the way DutyCalcEngine.initializeCalcEngine feeds a tracker: the log header
 * first, every closed event through applyStatus, the still-open last one through createSummary.
 */
@RunWith(RobolectricTestRunner.class)
public class UsProperty70HourHoursTest {
    private static final long HOUR = 3600000L;

    static Date at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, 12, hour, minute);
        return c.getTime();
    }

    /** OFF 00:00, ON 06:00, DRV 07:00, OFF 11:00 (30 min), DRV 11:30 still open at 14:30. */
    static HoursOfServiceSummary replayDay(HoursTracker tracker) {
        CycleType cycle = CycleType.US70Hour;
        tracker.setListener(new LogHeader(at(0, 0), true, false, false, CanadaDeferralType.None, null, true,
                false, false, false, new ExemptLogType(0), false, CanadaDeferralType.None.ordinal(), 0));
        tracker.applyStatus(at(0, 0), DutyStatus.OFF, 6 * HOUR, cycle);
        tracker.applyStatus(at(6, 0), DutyStatus.ON, HOUR, cycle);
        tracker.applyStatus(at(7, 0), DutyStatus.DRV, 4 * HOUR, cycle);
        tracker.applyStatus(at(11, 0), DutyStatus.OFF, HOUR / 2, cycle);
        return tracker.createSummary(at(11, 30), DutyStatus.DRV, 3 * HOUR, cycle);
    }

    @Test
    public void hoursLeftAfterADayUnder70Hours8Days() {
        HoursTracker tracker = new Cycle8DayRules(new RuleConfig());
        HoursOfServiceSummary state = replayDay(tracker);

        // 11 h driving less 7 h driven; the 14 h window opened at 06:00, so 5.5 h are left at
        // 14:30; 70 h cycle less 8 h on duty (the 30 min break is not on duty).
        Bundle driving = tracker.bundleDriveTime(state);
        assertEquals(4 * HOUR, driving.getLong("avail"));
        assertEquals(11, driving.getInt("allowed"));
        assertEquals(11 * HOUR / 2, tracker.bundleShortHaul(state).getLong("avail"));
        Bundle cycle = tracker.bundleDutyTime(state);
        assertEquals(62 * HOUR, cycle.getLong("avail"));
        assertEquals(70, cycle.getInt("allowed"));
        // The 30 min break at 11:00 restarted the 8 h count: 5 h left, more than the 4 h of
        // driving, so the rest-break bundle reports no tighter limit.
        assertFalse(tracker.bundleFlags(state).containsKey("avail"));
    }
}
