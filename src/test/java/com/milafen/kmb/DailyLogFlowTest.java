package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import app.data.compliance.EldEventFacade;
import app.state.SessionState;

import com.google.gson.JsonObject;
import events.EventStatus;
import events.EventType;
import com.milafen.kmb.fragments.RptGridImageFrag;
import com.milafen.kmb.fragments.SystemMenuFrag;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionService.SubmissionService;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import java.util.Collections;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The log screens from the start (login, no ELD, on duty, trip info, main duty screen): the day's log
 * with an edited event, certifying the day and sending the logs to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyLogFlowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    /** Login, no ELD, on duty at a typed place, a tractor: the main duty screen opens (not built: it binds the ELD service). */
    public static void mainScreen() throws Exception {
        CrewSession.loggedIn().findViewById(R.id.btnContinue).performClick();
        SelectDutyStatus select = next(SelectDutyStatus.class);
        select.binding.radDutyStatusGroup.check(R.id.radio_onDuty);
        select.binding.tvActualLocation.setText("Yard, Springfield");
        select.binding.btnSubmitStatus.performClick();
        TripInfo trip = next(TripInfo.class);
        trip.tripInfoFrag.viewHolder.txtTractorNumber.setText("T-100");
        trip.tripInfoFrag.viewHolder.btnDone.performClick();
        started(RodsEntry.class);
    }

    /** The screen the last step opened (system requests passed over), started. */
    static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        return CrewSession.open(screen, started(screen));
    }

    static Intent started(Class<? extends Activity> screen) throws InterruptedException {
        for (int n = 0; n < 200; n++) {
            CrewSession.idle();
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) {
                    assertEquals(screen.getName(), i.getComponent().getClassName());
                    return i;
                }
            }
        }
        throw new AssertionError("no screen opened, expected " + screen.getSimpleName());
    }

    /** The dialog the screen shows once its background work is done. */
    static AlertDialog dialog() throws InterruptedException {
        for (int n = 0; n < 200; n++) {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            if (shown != null && shown.isShowing() && !(shown instanceof ProgressDialog)) {
                return shown;
            }
            CrewSession.idle();
        }
        throw new AssertionError("no dialog");
    }

    /** The system menu as the screens' 'System Menu' item opens it, then the items picked in turn (submenus, a screen). */
    static <T extends Activity> T fromSystemMenu(Class<T> screen, int... items) throws InterruptedException {
        Intent top = new Intent(RuntimeEnvironment.getApplication(), SystemMenu.class);
        top.putExtra(RuntimeEnvironment.getApplication().getString(R.string.title), RuntimeEnvironment.getApplication().getString(R.string.mnu_sysmenu));
        top.putExtra(RuntimeEnvironment.getApplication().getString(R.string.menu), R.string.mnu_sysmenu);
        Activity menu = CrewSession.open(SystemMenu.class, top);
        for (int item : items) {
            GridView grid = menu.findViewById(R.id.grdMenu);
            SystemMenuFrag.MenuAdapter rows = (SystemMenuFrag.MenuAdapter) grid.getAdapter();
            grid.getAdapter().getView(java.util.Arrays.asList(rows.itemIds).indexOf(item), null, grid).performClick();
            menu = item == items[items.length - 1] ? next(screen) : next(SystemMenu.class);
        }
        return screen.cast(menu);
    }

    @Test
    public void driverOpensTheDaysLogAndEditsAnEventsTimeAndNote() throws Exception {
        mainScreen();
        ViewLog log = CrewSession.open(ViewLog.class); // the main screen's "view log"
        RptGridImageFrag grid = log.rptGridImageFrag.get();
        assertEquals(DateFormats.shortDate.format(DateFormats.now()), grid.binding.dateText.getText().toString()); // the driver's date (home-terminal zone)

        log.showFragment(6); // edit log: the day's duty status events
        CrewSession.idle();
        ListView events = log.editLogFrag.get().eventList;
        assertEquals(2, events.getAdapter().getCount()); // off duty from the log's start, on duty now
        events.getAdapter().getView(1, null, events).performClick();
        EldEventEdit edit = next(EldEventEdit.class);
        for (int n = 0; n < 100 && edit.originalEvent == null; n++) {
            CrewSession.idle(); // the screen's load task reads the event
        }
        EmployeeLogEldEvent onDuty = edit.originalEvent;
        // an hour earlier, or half-way back to the log's start in the driver's first two hours of the day
        long sinceLogStart = onDuty.getEventDateTime().getTime() - SessionState.getInstance().currentLog.getLogDate().getTime();
        Date earlier = new Date(onDuty.getEventDateTime().getTime() - Math.min(60 * 60000L, sinceLogStart / 2));
        edit.editFrag.binding.startTimeInput.setText(DateFormats.TIME_FORMAT.format(earlier));
        edit.editFrag.binding.driversInput.setText("Pre-trip started earlier");
        edit.editFrag.getView().findViewById(R.id.btnSave).performClick();
        for (int n = 0; n < 100 && !edit.isFinishing(); n++) {
            CrewSession.idle();
        }

        // the edit is a new active event; the one it replaces is kept, inactive
        EmployeeLogEldEvent replaced = EldEventFacade.getDefault().getEvent((int) onDuty.getPrimaryKey());
        assertEquals(EventStatus.InactiveChanged, replaced.getEventRecordStatus());
        EmployeeLogEldEvent edited = null;
        for (Object e : EldEventFacade.getDefault().getEventsByTypes((int) onDuty.getLogKey(),
                Collections.singletonList(EventType.DutyStatusChange.code), Collections.singletonList(EventStatus.Active.code))) {
            if ("Pre-trip started earlier".equals(((EmployeeLogEldEvent) e).getEventComment())) {
                edited = (EmployeeLogEldEvent) e;
            }
        }
        assertNotNull("no active event with the note", edited);
        assertEquals(DateFormats.TIME_FORMAT.format(earlier), DateFormats.TIME_FORMAT.format(edited.getEventDateTime()));
    }

    @Test
    public void driverCertifiesTheDayAndTheLogsGoToTheServer() throws Exception {
        mainScreen();
        CertifyLogs certify = CrewSession.open(CertifyLogs.class);
        for (int n = 0; n < 100 && (!certify.viewModel.isDateLocked || certify.binding.grid.getAdapter() == null); n++) {
            CrewSession.idle();
        }
        GridView days = certify.binding.grid;
        days.getAdapter().getView(0, null, days).findViewById(R.id.chkLogDate).performClick(); // today
        certify.binding.secondButton.performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "I agree"

        next(SubmissionListActivity.class);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SubmissionService.class, service).create().startCommand(0, 1);
        JsonObject sent = null; // the day's log as the server keeps it (an earlier test of the class may have sent it uncertified)
        for (int n = 0; n < 200 && (sent == null || !sent.get("IsCertified").getAsBoolean()); n++) {
            CrewSession.idle();
            sent = AppStart.server.posted("Logs").isEmpty() ? null : AppStart.server.posted("Logs").get(0);
        }
        assertTrue(sent.get("LogDate").getAsString().startsWith(DateFormats.DB_DATE_FORMAT.format(DateFormats.now())));
        assertTrue(sent.get("IsCertified").getAsBoolean());
    }

    @Test
    public void driverRequestsLogsForADateRangeAndTheServerKeepsTheRequest() throws Exception {
        mainScreen();
        Date weekAgo = DateFormats.addDays(DateFormats.getCurrentDate(), -7);
        RequestLogs request = requestLogs(weekAgo, "driver1@example.com");
        JsonObject sent = AppStart.server.posted("ReportRequests").get(0);
        assertEquals("driver1@example.com", sent.get("Email").getAsString());
        assertEquals(DateFormats.date.format(weekAgo), sent.get("BeginDate").getAsString());
        assertEquals(DateFormats.date.format(DateFormats.now()), sent.get("EndDate").getAsString());
        assertNotNull("the batch did not reach its purge", SessionState.getInstance().getCurrentUser().driver.lastSyncDate);
        // the request's task ends with its message on this screen (none of it runs on in a later test)
        assertEquals(request.getString(R.string.msg_logrequestsubmitted_body), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void theScreenTurnsWhileTheDatePickerIsOpen() throws Exception {
        mainScreen();
        org.robolectric.android.controller.ActivityController<RequestLogs> request = Robolectric.buildActivity(RequestLogs.class).setup();
        CrewSession.idle();
        request.get().fragment.startDateButton.performClick();
        CrewSession.idle();
        RequestLogs turned = request.recreate().get(); // the device turns: the picker is made anew
        CrewSession.idle();
        assertNotNull(turned.getSupportFragmentManager().findFragmentByTag("date"));
        request.pause().stop().destroy(); // off the event bus (not in a later test's session)
    }

    /** System Menu, File, Request Logs: from the day begin to today, to the address; the submission it starts, run until the request is sent. */
    static RequestLogs requestLogs(Date begin, String email) throws Exception {
        RequestLogs request = fromSystemMenu(RequestLogs.class, R.string.mnu_sysmenu_file, R.string.mnu_filemenu_requestlogs);
        request.fragment.startDateButton.performClick();
        CrewSession.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar start = java.util.Calendar.getInstance(DateFormats.timeZone); // the picker's days are in the app's zone
        start.setTime(begin);
        picker.updateDate(start.get(java.util.Calendar.YEAR), start.get(java.util.Calendar.MONTH), start.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        request.fragment.getEmailAddressField().setText(email);
        request.findViewById(R.id.btnRequestLogs).performClick();
        CrewSession.idle();

        // once connected, the local data goes first: the request follows the submission batch's end
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SubmissionService.class, service).create().startCommand(0, 1);
        for (int n = 0; n < 200 && AppStart.server.posted("ReportRequests").isEmpty(); n++) {
            CrewSession.idle();
        }
        return request;
    }
}
