package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import app.data.compliance.EldEventFacade;
import app.data.dao.LogRemarkItemQuery;
import app.state.SessionState;

import com.google.gson.JsonObject;
import com.milafen.kmb.fragments.ReviewEditRequestsFrag;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionService.SubmissionService;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.LogRemarkItem;
import com.milafen.kmbui.R;

import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The day's log on the other fleet (jlopez of ACME-7731), from the start: full syncs after the
 * first one in a session, edits of yesterday's log as the office keeps it (events with seconds),
 * an edit running past the next event and an event inserted between two others.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyLogSyncAndEditsTest {
    private static final String USER = "jlopez";

    @Before
    public void startServer() throws Exception {
        AppStart.startServer(AppStart.OTHER_FLEET_DATA);
    }

    @After
    public void stopServer() {
        AppStart.stopServer();
    }

    /** Login of jlopez, no ELD, on duty at a typed place, a tractor: the main duty screen opens. */
    private static void mainScreen() throws Exception {
        AppStart.loggedIn(AppStart.OTHER_FLEET, USER, "Kestrel42").findViewById(R.id.btnContinue).performClick();
        SelectDutyStatus select = DailyLogFlowTest.next(SelectDutyStatus.class);
        select.binding.radDutyStatusGroup.check(R.id.radio_onDuty);
        select.binding.tvActualLocation.setText("North yard, Duluth");
        select.binding.btnSubmitStatus.performClick();
        TripInfo trip = DailyLogFlowTest.next(TripInfo.class);
        trip.tripInfoFrag.viewHolder.txtTractorNumber.setText("T-88");
        trip.tripInfoFrag.viewHolder.btnDone.performClick();
        DailyLogFlowTest.started(RodsEntry.class);
    }

    private static Date today() {
        return EmployeeLogEldUtils.getStartOfDay(DateFormats.now(), SessionState.getInstance().getCurrentUser().ruleSet);
    }

    private static EmployeeLogEldEvent status(Date day, int seconds, int code, EventStatus status, EventRecordOrigin origin) {
        EmployeeLogEldEvent event = new EmployeeLogEldEvent();
        event.setEventType(EventType.DutyStatusChange);
        event.setEventCode(code);
        event.setEventDateTime(new DateTime(day).plusSeconds(seconds).toDate());
        event.setEventRecordStatus(status);
        event.setEventRecordOrigin(origin);
        event.setDriversLocationDescription("Duluth, MN");
        event.setRuleSet(SessionState.getInstance().getCurrentUser().getCurrentStatus());
        return event;
    }

    private static EmployeeLog officeLog(Date day, EmployeeLogEldEvent... events) {
        EmployeeLog log = new EmployeeLog();
        log.setLogDate(day);
        log.setEmployeeId(SessionState.getInstance().getCurrentUser().driver.employeeId);
        log.replaceEvents(Arrays.asList(events));
        return log;
    }

    private static void office(String user, EmployeeLog... logs) {
        AppStart.server.officeLogs(user, new RestWebServiceHelper().gson.toJson(logs));
    }

    /** The office's edit request on the day: off duty from midnight, its request on duty from 06:00. */
    private static EmployeeLog editRequest(Date day) {
        return officeLog(day, status(day, 0, 1, EventStatus.Active, EventRecordOrigin.EditedEnteredByDriver),
                status(day, 6 * 3600, 4, EventStatus.InactiveChangeRequested, EventRecordOrigin.EditRequestedByAuthenticatedUser));
    }

    /** The edit requests' Download (a full sync); the logs with requests listed after it. */
    private static int download(ReviewEditRequestsFrag review, int expected) throws InterruptedException {
        review._downloadButton.performClick();
        for (int i = 0; i < 200 && (review._gridLogs.getAdapter() == null || review._gridLogs.getAdapter().getCount() < expected); i++) {
            CrewSession.idle();
        }
        return review._gridLogs.getAdapter() == null ? 0 : review._gridLogs.getAdapter().getCount();
    }

    @Test
    public void twoFullSyncsInOneSession() throws Exception {
        mainScreen();
        Date today = today();
        office(USER, editRequest(DateFormats.addDays(today, -1)));
        ViewLog view = CrewSession.open(ViewLog.class); // the main screen's "view log"
        view.showFragment(7); // edit requests
        CrewSession.idle();
        ReviewEditRequestsFrag review = view.reviewEditRequestsFrag.get();
        assertEquals(1, download(review, 1));
        office(USER, editRequest(DateFormats.addDays(today, -2)));
        assertEquals(2, download(review, 2)); // the second sync of the session
        // the remark items keep the change date the server sends
        List<LogRemarkItem> remarks = new LogRemarkItemQuery().queryList(LogRemarkItemQuery.ALL, null);
        assertEquals(3, remarks.size());
        Date newest = null;
        for (LogRemarkItem item : remarks) {
            newest = newest == null || item.getChangeDate().after(newest) ? item.getChangeDate() : newest;
        }
        assertEquals("2026-11-20T09:30:00", DateFormats.UTC_TIMESTAMP_FORMAT.format(newest));

        // a log request after the syncs: its submission batch syncs again, then sends it
        RequestLogs request = DailyLogFlowTest.requestLogs(DateFormats.addDays(DateFormats.getCurrentDate(), -3), "jlopez@example.com");
        assertEquals(1, AppStart.server.posted("ReportRequests").size());
        JsonObject sent = AppStart.server.posted("ReportRequests").get(0);
        assertEquals("jlopez@example.com", sent.get("Email").getAsString());
        assertEquals(request.getString(R.string.msg_logrequestsubmitted_body), shadowOf(DailyLogFlowTest.dialog()).getMessage().toString());
        org.greenrobot.eventbus.EventBus.getDefault().unregister(request); // as its stop does: no later batch sends it again
    }

    /** The seeded fleet's remark items come with no change date: a later sync asks for all of them again. */
    @Test
    public void remarkItemsWithoutAChangeDateDoNotStopTheNextSync() throws Exception {
        AppStart.stopServer();
        AppStart.startServer();
        DailyLogFlowTest.mainScreen();
        Date today = today();
        office(AppStart.DRIVER, editRequest(DateFormats.addDays(today, -1)));
        ViewLog view = CrewSession.open(ViewLog.class);
        view.showFragment(7);
        CrewSession.idle();
        ReviewEditRequestsFrag review = view.reviewEditRequestsFrag.get();
        assertEquals(1, download(review, 1));
        office(AppStart.DRIVER, editRequest(DateFormats.addDays(today, -2)));
        assertEquals(2, download(review, 2));
    }

    /**
     * Yesterday's log as the office keeps it (off duty 00:00, on duty 07:20:37, off duty 10:00),
     * downloaded with the driver's submission; the edit log list of that day.
     */
    private static ViewLog yesterdaysLog() throws Exception {
        mainScreen();
        Date yesterday = DateFormats.addDays(today(), -1);
        office(USER, officeLog(yesterday, status(yesterday, 0, 1, EventStatus.Active, EventRecordOrigin.EditedEnteredByDriver),
                status(yesterday, 7 * 3600 + 20 * 60 + 37, 4, EventStatus.Active, EventRecordOrigin.EditedEnteredByDriver),
                status(yesterday, 10 * 3600, 1, EventStatus.Active, EventRecordOrigin.EditedEnteredByDriver)));
        DailyLogFlowTest.fromSystemMenu(SubmissionListActivity.class, R.string.mnu_sysmenu_records, R.string.lblsubmitlogstitle);
        Intent submission = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SubmissionService.class, submission).create().get().onHandleIntent(submission);

        ViewLog log = CrewSession.open(ViewLog.class);
        log.showFragment(6); // edit log
        CrewSession.idle();
        log.dateSelectorFrag.get().binding.dateSpinner.setSelection(1); // yesterday
        CrewSession.idle();
        assertEquals(3, log.editLogFrag.get().eventList.getAdapter().getCount());
        return log;
    }

    /** The edit form of the row's event. */
    private static EldEventEdit editRow(ViewLog log, int row) throws Exception {
        ListView events = log.editLogFrag.get().eventList;
        events.getAdapter().getView(row, null, events).performClick();
        return DailyLogFlowTest.next(EldEventEdit.class);
    }

    /** Saves the form; the form closes once the save is done (a refusal leaves it open). */
    private static void save(EldEventEdit edit, String note) throws InterruptedException {
        edit.editFrag.binding.driversInput.setText(note);
        edit.editFrag.getView().findViewById(R.id.btnSave).performClick();
        for (int n = 0; n < 100 && !edit.isFinishing(); n++) {
            CrewSession.idle();
        }
        android.app.AlertDialog refusal = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("the edit was not saved" + (refusal == null ? "" : ": " + shadowOf(refusal).getMessage()), edit.isFinishing());
    }

    /** Yesterday's active duty statuses, "HH:mm:ss code" in time order. */
    private static List<String> activeStatuses() {
        Date yesterday = DateFormats.addDays(today(), -1);
        long logKey = app.data.compliance.EmployeeLogFacade.getDefaultInstance().findLogByDate(yesterday).getPrimaryKey();
        List<String> statuses = new ArrayList<>();
        for (Object o : EldEventFacade.getDefault().getEventsByTypes((int) logKey,
                Collections.singletonList(EventType.DutyStatusChange.code), Collections.singletonList(EventStatus.Active.code))) {
            EmployeeLogEldEvent e = (EmployeeLogEldEvent) o;
            statuses.add(new DateTime(e.getEventDateTime().getTime(), org.joda.time.DateTimeZone.forTimeZone(DateFormats.timeZone))
                    .toString("HH:mm:ss") + " " + e.getEventCode());
        }
        Collections.sort(statuses);
        return statuses;
    }

    private static String at(int hour, int minute) {
        return DateFormats.TIME_FORMAT.format(new DateTime(DateFormats.addDays(today(), -1)).plusMinutes(hour * 60 + minute).toDate());
    }

    @Test
    public void anEditRunningPastTheNextEventIsSaved() throws Exception {
        ViewLog log = yesterdaysLog();
        EldEventEdit edit = editRow(log, 0);
        edit.editFrag.binding.endTimeInput.setText(at(9, 0)); // past on duty at 07:20:37
        save(edit, "Slept in at the yard");
        assertEquals(Arrays.asList("00:00:00 1", "09:00:00 4", "10:00:00 1"), activeStatuses());
    }

    @Test
    public void anUntouchedTimeIsKept() throws Exception {
        ViewLog log = yesterdaysLog();
        EldEventEdit edit = editRow(log, 0); // off duty 00:00 to 07:20:37, shown 07:20
        edit.editFrag.binding.statusSpinner.setSelection(1); // sleeper
        save(edit, "In the berth");
        assertEquals(Arrays.asList("00:00:00 2", "07:20:37 4", "10:00:00 1"), activeStatuses());
    }

    @Test
    public void anEventIsInsertedBetweenTwoOthers() throws Exception {
        ViewLog log = yesterdaysLog();
        log.editLogFrag.get().editButton.performClick(); // add
        EldEventEdit edit = DailyLogFlowTest.next(EldEventEdit.class);
        edit.editFrag.binding.statusSpinner.setSelection(3); // on duty
        edit.editFrag.binding.startTimeInput.setText(at(3, 40));
        edit.editFrag.binding.endTimeInput.setText(at(4, 25));
        edit.editFrag.binding.locationInput.setText("Duluth, MN");
        save(edit, "Fuelled the reefer");
        assertEquals(Arrays.asList("00:00:00 1", "03:40:00 4", "04:25:00 1", "07:20:37 4", "10:00:00 1"), activeStatuses());
    }
}
