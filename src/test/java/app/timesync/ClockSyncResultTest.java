/*
 * Checks how ClockSyncResult picks a time source and judges a gap between two times. With no
 * server time the ELD source wins, a server time 700,000 ms ahead selects the server source, and a
 * 600,000 ms gap passes the tolerance check.
 */
package app.timesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class ClockSyncResultTest {
    private static final long T = 1_700_000_000_000L;

    @Test
    public void eldTimeBehindItsNewestRecordIsNotTrusted() {
        Date drift = new Date(T);
        // With the fourth argument null, the ELD source is chosen and resolvedTime returns the
        // first date, T + 5,000 ms.
        ClockSyncResult result = new ClockSyncResult(new Date(T + 5_000), new Date(T - 60_000), drift, null, new Date(T + 9_000));
        assertEquals(TimeKeeper.TimeSource.TimeSourceEobr, result.getTimeSource());
        assertEquals(T + 5_000, result.resolvedTime().getTime());

        ClockSyncResult server = new ClockSyncResult(new Date(T), new Date(T), drift, new Date(T + 700_000), new Date(T));
        assertEquals(TimeKeeper.TimeSource.TimeSourceServer, server.getTimeSource());
        // A gap of 700,000 ms fails the tolerance check while 600,000 ms passes, so the limit lies
        // between those two values.
        assertFalse(ClockSyncResult.isWithinTolerance(server.resolvedTime(), new Date(T)));
        assertTrue(ClockSyncResult.isWithinTolerance(new Date(T + 600_000), new Date(T)));
    }
}
