package app.eld.mandate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.data.compliance.DatabaseHelper;
import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.data.dao.CodeLookupLoader;
import app.logs.DutyStatusEvent;
import app.logs.LogSession;
import app.rules.BusEvent;
import app.rules.LogCopyType;
import app.rules.TimeZoneHolder;
import app.state.Employee;
import app.state.SessionState;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A duty status change the driver enters is recorded on the log through the mandate controller. */
@RunWith(RobolectricTestRunner.class)
public class DutyStatusChangeTest {

    @Test
    public void driverEnteredOnDutyIsStoredOnTheLog() {
        SessionState.appContext = RuntimeEnvironment.getApplication();
        DatabaseHelper.reset();
        EmployeeLogFacade.instance = null;
        EldEventFacade.instance = null;
        LogSession session = new LogSession();
        session.driver = new Employee();
        session.driver.employeeId = "E-200";
        session.ruleSet = new TimeZoneHolder(2);
        new CodeLookupLoader(session).save(session.driver);
        SessionState.getInstance().setCurrentUser(session);

        Date day = new DateTime(2026, 3, 2, 0, 0, DateTimeZone.forTimeZone(session.ruleSet.getTimeZone())).toDate();
        EmployeeLog log = new EmployeeLog();
        log.setLogDate(day);
        log.getEldEventList().setEvents(Collections.singletonList(
                new EmployeeLogEldEvent(day, 1, EventType.DutyStatusChange)));
        EmployeeLogFacade.getInstance(session).saveLog(log, LogCopyType.ACTIVE_LOCAL_LOG.code);

        Date eightAm = new DateTime(day).plusHours(8).toDate();
        DutyStatusEvent.Builder builder = new DutyStatusEvent.Builder();
        builder.session = session;
        builder.employeeLog = log;
        builder.setTimestamp(eightAm);
        builder.dutyStatus = new BusEvent(4);
        builder.origin = EventRecordOrigin.EditedEnteredByDriver;
        builder.withStatusLookup = false;
        new LogEntryController().processLogEvent(builder.build());

        List<EmployeeLogEldEvent> events = EldEventFacade.getInstance(session).getEventsByTypes((int) log.getPrimaryKey(),
                Collections.singletonList(EventType.DutyStatusChange.code), Collections.singletonList(EventStatus.Active.code));
        EmployeeLogEldEvent onDuty = events.get(events.size() - 1);
        assertEquals(4, onDuty.getEventCode());
        assertEquals(eightAm, onDuty.getEventDateTime());
        assertTrue(onDuty.isEditedEnteredByDriver());
    }
}
