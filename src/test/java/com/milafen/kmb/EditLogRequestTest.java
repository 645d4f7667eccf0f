package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.logs.LogSession;
import app.rules.LogCopyType;
import app.rules.TimeZoneHolder;
import app.state.SessionState;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;

import java.util.Arrays;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The office's edit requests on two days: the driver accepts the one and rejects the other through
 * EditLogRequest. An accepted request's event becomes active; a rejected one is marked rejected.
 */
@RunWith(RobolectricTestRunner.class)
public class EditLogRequestTest {
    private LogSession session;
    private final DateTimeZone zone = DateTimeZone.forTimeZone(new TimeZoneHolder(2).getTimeZone());

    @Before
    public void setUp() {
        session = app.data.TestDriver.loggedIn();
        DateFormats.setTimeZone(session.ruleSet.getTimeZone());
        SessionState.getInstance().companyConfig = new CompanyConfigSettings();
        SessionState.getInstance().companyConfig.setDailyLogStartTime("00:00");
    }

    /** A log with off duty from midnight and the office's request: on duty from 06:00. */
    private EmployeeLogEldEvent logWithRequest(Date day) {
        EmployeeLog log = new EmployeeLog();
        log.setLogDate(day);
        EmployeeLogFacade.getInstance(session).saveLog(log, LogCopyType.ACTIVE_LOCAL_LOG.code);
        EmployeeLogEldEvent offDuty = event(day, 0, 1, EventStatus.Active, (int) log.getPrimaryKey());
        EmployeeLogEldEvent requested = event(day, 6, 4, EventStatus.InactiveChangeRequested, (int) log.getPrimaryKey());
        EldEventFacade.getInstance(session).saveEvents(Arrays.asList(offDuty, requested));
        return requested;
    }

    private static EmployeeLogEldEvent event(Date day, int hour, int code, EventStatus status, int logKey) {
        EmployeeLogEldEvent event = new EmployeeLogEldEvent();
        event.setEventType(EventType.DutyStatusChange);
        event.setEventCode(code);
        event.setEventDateTime(new DateTime(day).plusHours(hour).toDate());
        event.setEventRecordStatus(status);
        event.setEventRecordOrigin(EventRecordOrigin.EditRequestedByAuthenticatedUser);
        event.setLogKey(logKey);
        return event;
    }

    /** Opens the request of the log, answers it (item 0 accept, 1 reject) and waits for the save. */
    private void answer(EmployeeLogEldEvent requested, Date day, int item) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditLogRequest.class);
        intent.putExtra("employeeLogKey", (int) requested.getLogKey());
        intent.putExtra("employeeLogDate", DateFormats.logDateFormat.format(day));
        EditLogRequest request = Robolectric.buildActivity(EditLogRequest.class, intent).setup().get();
        for (int i = 0; i < 200 && request.fragment == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        request.onActionItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && request.showingReviewActions; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("the answer was not saved", request.showingReviewActions);
    }

    @Test
    public void acceptedRequestBecomesTheLogAndRejectedOneIsMarked() throws Exception {
        Date monday = new DateTime(2026, 3, 2, 0, 0, zone).toDate();
        Date tuesday = new DateTime(2026, 3, 3, 0, 0, zone).toDate();
        EmployeeLogEldEvent accepted = logWithRequest(monday);
        EmployeeLogEldEvent rejected = logWithRequest(tuesday);

        answer(accepted, monday, 0);
        answer(rejected, tuesday, 1);

        EldEventFacade facade = EldEventFacade.getInstance(session);
        assertEquals(EventStatus.Active, facade.getEvent((int) accepted.getPrimaryKey()).getEventRecordStatus());
        assertEquals(EventStatus.InactiveChangeRejected, facade.getEvent((int) rejected.getPrimaryKey()).getEventRecordStatus());
    }
}
