/*
 * Checks the review of office edit requests end to end against the server AppStart starts for the
 * class. officeLog builds two past logs, each with an active first event and a requested change at
 * 06:00, and the test serialises them for the server to hand out before downloading them through
 * the edit requests fragment. requested reads a log's waiting event back from the local store, and
 * answer drives one grid row through the EditLogRequest screen and its confirmation dialog. The
 * final checks re-read both events by key to see the status each answer left.
 */
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;

import app.data.compliance.EldEventFacade;
import app.logs.LogSession;
import app.state.SessionState;

import com.milafen.kmb.fragments.ReviewEditRequestsFrag;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.joda.time.DateTime;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The office's edit requests on two earlier days come down from the server (the log screen's edit
 * requests, Download); the driver accepts the one and rejects the other through EditLogRequest. An
 * accepted request's event becomes active; a rejected one is marked rejected.
 */
@RunWith(RobolectricTestRunner.class)
public class EditLogRequestTest {

    /**
     * The server is started once before the class's tests run, because the download in the test
     * fetches its logs from it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    /**
     * Stopped once after the class, so the next test class can start its own server.
     */
    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    /** The driver's log of the day as the office keeps it: off duty from midnight and its request: on duty from 06:00. */
    private static EmployeeLog officeLog(LogSession driver, Date day) {
        // The first event is active and entered by the driver. The second is the pending change:
        // status InactiveChangeRequested and an edit-requested origin, which are what requested
        // filters on later.
        EmployeeLog log = new EmployeeLog();
        log.setLogDate(day);
        log.setEmployeeId(driver.driver.employeeId);
        log.replaceEvents(Arrays.asList(event(day, 0, 1, EventStatus.Active, EventRecordOrigin.EditedEnteredByDriver),
                event(day, 6, 4, EventStatus.InactiveChangeRequested, EventRecordOrigin.EditRequestedByAuthenticatedUser)));
        return log;
    }

    /**
     * Builds a duty status change the given number of hours after the day's start. For example,
     * hour 6 on a day starting at midnight gives 06:00, and hour 0 gives the start itself.
     */
    private static EmployeeLogEldEvent event(Date day, int hour, int code, EventStatus status, EventRecordOrigin origin) {
        EmployeeLogEldEvent event = new EmployeeLogEldEvent();
        event.setEventType(EventType.DutyStatusChange);
        event.setEventCode(code);
        event.setEventDateTime(new DateTime(day).plusHours(hour).toDate());
        event.setEventRecordStatus(status);
        event.setEventRecordOrigin(origin);
        return event;
    }

    /** The request waiting on the stored log. */
    private static EmployeeLogEldEvent requested(EmployeeLog log) {
        // Asks the store for the log's duty status events that still have the
        // InactiveChangeRequested status and takes the first. get(0) throws if the download stored
        // none. The long primary key is cast to int because the facade takes an int log id.
        return (EmployeeLogEldEvent) EldEventFacade.getDefault().getEventsByTypes((int) log.getPrimaryKey(),
                Collections.singletonList(EventType.DutyStatusChange.code),
                Collections.singletonList(EventStatus.InactiveChangeRequested.code)).get(0);
    }

    /** Opens the request of the row's log, answers it (item 0 accept, 1 reject) and waits for the save. */
    private static void answer(GridView logs, int row, int item) throws Exception {
        // Builds the row's view fresh from the adapter and clicks its review button, which stands
        // in for the driver's tap on that row.
        logs.getAdapter().getView(row, null, logs).findViewById(R.id.btnReviewLog).performClick();
        EditLogRequest request = DailyLogFlowTest.next(EditLogRequest.class);
        // Idles the app up to 100 times until the request screen has its fragment. The loop ends
        // without failing if that never happens, so a stall shows up later as a null fragment.
        for (int i = 0; i < 100 && request.fragment == null; i++) {
            CrewSession.idle();
        }
        // Choosing the action alone doesn't save. It leads to a confirmation dialog, which is why
        // the latest dialog is fetched and its positive button clicked next.
        request.onActionItemSelected(item);
        CrewSession.idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 100 idles for showingReviewActions to clear after the confirmation. The
        // assertion turns a save that never finishes into a failure rather than a silent pass.
        for (int i = 0; i < 100 && request.showingReviewActions; i++) {
            CrewSession.idle();
        }
        assertFalse("the answer was not saved", request.showingReviewActions);
    }

    @Test
    public void officeRequestsComeDownAndTheDriverAcceptsOneAndRejectsTheOther() throws Exception {
        // The main screen must be reached first, because the driver's session is read from
        // SessionState on the next line.
        DailyLogFlowTest.mainScreen();
        LogSession driver = SessionState.getInstance().getCurrentUser();
        // Today's start by the driver's rule set. The two logs sit two days and one day before it,
        // so neither of them is today's log.
        Date today = EmployeeLogEldUtils.getStartOfDay(DateFormats.now(), driver.ruleSet);
        // The logs are serialised with the app's own Gson, so dates and enums reach the server in
        // the form the app parses back on download.
        AppStart.server.officeLogs(AppStart.DRIVER, new RestWebServiceHelper().gson.toJson(new EmployeeLog[] {
                officeLog(driver, DateFormats.addDays(today, -2)), officeLog(driver, DateFormats.addDays(today, -1))}));

        ViewLog view = CrewSession.open(ViewLog.class); // the main screen's "view log"
        view.showFragment(7); // edit requests
        CrewSession.idle();
        ReviewEditRequestsFrag review = view.reviewEditRequestsFrag.get();
        // The download doesn't finish at once. The loop idles up to 200 times until the grid has
        // an adapter holding both logs, and the count assertion below catches a timeout.
        review._downloadButton.performClick();
        for (int i = 0; i < 200 && (review._gridLogs.getAdapter() == null || review._gridLogs.getAdapter().getCount() < 2); i++) {
            CrewSession.idle();
        }
        ReviewEditRequestsFrag.CycleChangeAdapter logs = (ReviewEditRequestsFrag.CycleChangeAdapter) review._gridLogs.getAdapter();
        assertEquals(2, logs.getCount());
        // Both waiting events are read before answering. Afterwards their status is no longer
        // InactiveChangeRequested, so requested would no longer find them.
        EmployeeLogEldEvent accepted = requested(logs.listLogs.get(0));
        EmployeeLogEldEvent rejected = requested(logs.listLogs.get(1));

        // Row 0 is accepted and row 1 rejected. They are answered one after the other because
        // answer returns only once the previous save has finished.
        answer(review._gridLogs, 0, 0);
        answer(review._gridLogs, 1, 1);

        EldEventFacade facade = EldEventFacade.getDefault();
        // The events are looked up again by primary key, which stays the same through the status
        // change, so each one's new status can be compared.
        assertEquals(EventStatus.Active, facade.getEvent((int) accepted.getPrimaryKey()).getEventRecordStatus());
        assertEquals(EventStatus.InactiveChangeRejected, facade.getEvent((int) rejected.getPrimaryKey()).getEventRecordStatus());
    }
}
