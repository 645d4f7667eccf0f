package app.hos.rules;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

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
public class CanadaSouthCycle1HoursTest {
    private static final long HOUR = 3600000L;

    static Date at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, 12, hour, minute);
        return c.getTime();
    }

    /** OFF 00:00, ON 06:00, DRV 07:00, ON 12:00, DRV 13:00 still open at 15:00. */
    static HoursOfServiceSummary replayDay(HoursTracker tracker, CycleType cycle) {
        tracker.setListener(new LogHeader(at(0, 0), true, false, false, CanadaDeferralType.None, null, false,
                false, false, false, null, false, CanadaDeferralType.None.ordinal(), 0));
        tracker.applyStatus(at(0, 0), DutyStatus.OFF, 6 * HOUR, cycle);
        tracker.applyStatus(at(6, 0), DutyStatus.ON, HOUR, cycle);
        tracker.applyStatus(at(7, 0), DutyStatus.DRV, 5 * HOUR, cycle);
        tracker.applyStatus(at(12, 0), DutyStatus.ON, HOUR, cycle);
        return tracker.createSummary(at(13, 0), DutyStatus.DRV, 2 * HOUR, cycle);
    }

    @Test
    public void hoursLeftAfterADayUnderSouthCycle1() {
        HoursTracker tracker = new Cycle1Rule(new RuleConfig());
        HoursOfServiceSummary state = replayDay(tracker, CycleType.Canada_South_Cycle1);

        // 13 h driving less 7 h driven; 14 h on duty less 9 h; 70 h cycle less 9 h; 16 h elapsed
        // since the shift began at 06:00 less 9 h.
        Bundle driving = tracker.bundleDriveTime(state);
        assertEquals(6 * HOUR, driving.getLong("avail"));
        assertEquals(13, driving.getInt("allowed"));
        assertEquals(5 * HOUR, tracker.bundleShortHaul(state).getLong("avail"));
        Bundle cycle = tracker.bundleDutyTime(state);
        assertEquals(61 * HOUR, cycle.getLong("avail"));
        assertEquals(70, cycle.getInt("allowed"));
        assertEquals(7 * HOUR, tracker.bundleCanadaDeferral(state).getLong("avail"));
        // The tightest of them is what the driving timer counts down.
        assertEquals(5 * HOUR, tracker.bundleSleeper(state).getLong("avail"));
    }
}
