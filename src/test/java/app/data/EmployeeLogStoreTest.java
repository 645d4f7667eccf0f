/*
 * Saves employee logs and their ELD events through EmployeeLogFacade and EldEventFacade, then
 * reads them back from the local database under Robolectric. Each test starts from the reset
 * database and logged-in driver that TestDriver.loggedIn sets up. One test stores a log carrying
 * three events, then finds the log by its date and the events by its key. The other saves an event
 * a second time under the same log key and event id, and expects one row changed in place. Events
 * are read only as active duty-status changes, so events of any other type or status are not
 * counted.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.logs.LogSession;
import app.rules.LogCopyType;
import app.rules.TimeZoneHolder;
import app.state.SessionState;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import events.EventStatus;
import events.EventType;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local store of employee logs and their ELD events, through the two facades. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeLogStoreTest {
    /**
     * The type and status filters that getEventsByTypes takes, as one-element lists.
     */
    private static final List<Integer> DUTY_STATUS = Collections.singletonList(EventType.DutyStatusChange.code);
    private static final List<Integer> ACTIVE = Collections.singletonList(EventStatus.Active.code);

    private LogSession session;
    /** Midnight of the log day in the driver's home-terminal time zone. */
    private final Date day = new DateTime(2026, 3, 2, 0, 0, DateTimeZone.forTimeZone(new TimeZoneHolder(2).getTimeZone())).toDate();

    @Before
    public void setUp() {
        // This runs before every test, so no test sees logs or facade instances left by another.
        session = TestDriver.loggedIn();
    }

    private EmployeeLogEldEvent event(int hour, int dutyStatus) {
        // The event time is the log day's midnight plus the hours given. For example, event(6, 4)
        // falls at 06:00 of that day in the zone that day was built in.
        return new EmployeeLogEldEvent(new DateTime(day).plusHours(hour).toDate(), dutyStatus, EventType.DutyStatusChange);
    }

    @Test
    public void savesLogWithItsEventsAndReadsThemBack() {
        EmployeeLog log = new EmployeeLog();
        log.setLogDate(day);
        log.getEldEventList().setEvents(Arrays.asList(event(0, 1), event(6, 4), event(7, 3)));
        // The primary-key assertion below relies on saveLog leaving the stored key on this same
        // log object.
        EmployeeLogFacade.getInstance(session).saveLog(log, LogCopyType.ACTIVE_LOCAL_LOG.code);

        EmployeeLog read = EmployeeLogFacade.getInstance(session).findLogByDate(day);
        assertNotNull(read);
        assertEquals(log.getPrimaryKey(), read.getPrimaryKey());
        assertEquals(day, read.getLogDate());
        List<EmployeeLogEldEvent> events = EldEventFacade.getInstance(session)
                .getEventsByTypes((int) read.getPrimaryKey(), DUTY_STATUS, ACTIVE);
        assertEquals(3, events.size());
        // The events come back in the order of their times, 00:00, 06:00 and 07:00, so their codes
        // read 1, 4, 3.
        assertEquals(Arrays.asList(1, 4, 3), Arrays.asList(events.get(0).getEventCode(), events.get(1).getEventCode(), events.get(2).getEventCode()));
        assertEquals(new DateTime(day).plusHours(6).toDate(), events.get(1).getEventDateTime());
        // The log read by date also carries its three events, so findLogByDate loads them with the
        // log.
        assertEquals(3, read.getEventList().size());
    }

    @Test
    public void savingAStoredEventAgainUpdatesItsRow() {
        EmployeeLog log = new EmployeeLog();
        log.setLogDate(day);
        EmployeeLogFacade.getInstance(session).saveLog(log, LogCopyType.ACTIVE_LOCAL_LOG.code);
        EldEventFacade facade = EldEventFacade.getInstance(session);
        EmployeeLogEldEvent original = event(5, 1);
        original.setLogKey((int) log.getPrimaryKey());
        facade.saveEvent(original);

        // the same event (log key and event id) read from elsewhere, now driving
        EmployeeLogEldEvent changed = event(5, 3);
        changed.setLogKey((int) log.getPrimaryKey());
        // The same log key and event id as the first save. This is what makes the second save an
        // update rather than a new row.
        changed.setEmployeeLogEldEventId(original.getEmployeeLogEldEventId());
        facade.saveEvent(changed);

        List<EmployeeLogEldEvent> events = facade.getEventsByTypes((int) log.getPrimaryKey(), DUTY_STATUS, ACTIVE);
        assertEquals(1, events.size());
        // There is still one event, with the original's key and the new code 3, so the row was
        // overwritten and not duplicated.
        assertEquals(original.getPrimaryKey(), events.get(0).getPrimaryKey());
        assertEquals(3, events.get(0).getEventCode());
    }
}
