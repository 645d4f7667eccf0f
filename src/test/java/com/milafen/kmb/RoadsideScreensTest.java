package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TableRow;
import android.widget.TextView;

import app.eld.mandate.LogEntryController;
import app.logs.DutyStatusEvent;
import app.logs.LogSession;
import app.rules.BusEvent;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbui.R;

import events.EventRecordOrigin;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Roadside inspection after a day of recorded duty: the inspection view, the data transfer, the reports. */
@RunWith(RobolectricTestRunner.class)
public class RoadsideScreensTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    /** Logs the seeded driver in and records an on-duty status on today's log, as the duty screen does. */
    private static EmployeeLog dayOfDuty() throws Exception {
        AppStart.loggedIn();
        LogSession session = SessionState.getInstance().getCurrentUser();
        LogEntryController controller = new LogEntryController();
        Date now = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().withMillisOfSecond(0).toDate();
        EmployeeLog log = controller.getLogAtDate(session, now);
        DutyStatusEvent.Builder builder = new DutyStatusEvent.Builder();
        builder.session = session;
        builder.employeeLog = log;
        builder.setTimestamp(now);
        builder.dutyStatus = new BusEvent(4);
        builder.origin = EventRecordOrigin.EditedEnteredByDriver;
        builder.withStatusLookup = false;
        controller.processLogEvent(builder.build());
        return SessionState.getInstance().currentLog;
    }

    @Test
    public void inspectionViewShowsTheDaysEventsAndHours() throws Exception {
        dayOfDuty();
        RoadsideInspectionMandate view = Robolectric.buildActivity(RoadsideInspectionMandate.class).setup().get();
        DeviceScreensTest.idleUntil(() -> view.logDetailFrag != null && view.logDetailFrag.logTable.getChildCount() > 2);
        // header, date, the day's events: the last is the on-duty status
        TableRow last = (TableRow) view.logDetailFrag.logTable.getChildAt(view.logDetailFrag.logTable.getChildCount() - 1);
        assertEquals("4", ((TextView) last.findViewById(R.id.tvEventCode)).getText().toString());
        String hours = view.mandateFrag.totalHoursInWorkingDaySoFarText.getText().toString();
        assertTrue(hours, hours.matches(".*\\d+:\\d\\d.*"));
    }
}
