/*
 * Builds a stored log in which the ELD recorded driving, then tries a driver edit that would cover
 * part of that driving and checks that the edit is refused. The status helper builds active duty
 * status events that share a location and device serial. The test hands the log to the server and
 * runs the submission service by hand so the log comes down into the local store. It then opens
 * the log screen on yesterday, changes the first event's end time and saves. The refusal is
 * checked twice: by the message in the latest dialog, and by the stored events, which still number
 * three with the recorded driving at 08:00.
 */
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import app.data.compliance.EldEventFacade;
import app.logs.LogSession;
import app.state.SessionState;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionService.SubmissionService;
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
import java.util.List;
import java.util.Date;

import org.joda.time.DateTime;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Editing a duty status event so that it would run over driving the ELD recorded is refused
 * (EldEventEdit's form, validated by ClickDispatcher2 through the mandate controller's overlap
 * check), from the start: yesterday's log, as the server keeps it, comes down with the driver's
 * submission and is edited on the log screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EldEventEditOverlapTest {

    /**
     * Started once before the test, which downloads its log from this server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    /**
     * Stopped once after the class.
     */
    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    /**
     * Every event built here is active, so all three are counted by the later query for active
     * events. Only the hour, code and origin differ between calls.
     */
    private static EmployeeLogEldEvent status(Date day, int hour, int code, EventRecordOrigin origin) {
        EmployeeLogEldEvent event = new EmployeeLogEldEvent();
        event.setEventType(EventType.DutyStatusChange);
        event.setEventCode(code);
        event.setEventDateTime(new DateTime(day).plusHours(hour).toDate());
        event.setEventRecordStatus(EventStatus.Active);
        event.setEventRecordOrigin(origin);
        event.setDriversLocationDescription("Springfield, IL");
        event.setEobrSerialNumber("SIM0001");
        return event;
    }

    @Test
    public void editRunningIntoRecordedDrivingIsRefused() throws Exception {
        DailyLogFlowTest.mainScreen();
        LogSession driver = SessionState.getInstance().getCurrentUser();
        // One day before today's start by the driver's rule set, so the edited log lies wholly in
        // the past.
        Date yesterday = DateFormats.addDays(EmployeeLogEldUtils.getStartOfDay(DateFormats.now(), driver.ruleSet), -1);
        // off duty 00:00, driving recorded by the ELD 08:00, on duty 10:00
        EmployeeLog kept = new EmployeeLog();
        kept.setLogDate(yesterday);
        kept.setEmployeeId(driver.driver.employeeId);
        // Only the 08:00 event has the AutomaticallyRecorded origin. That makes it the
        // ELD-recorded driving the edit must not run over.
        kept.replaceEvents(Arrays.asList(status(yesterday, 0, 1, EventRecordOrigin.EditedEnteredByDriver),
                status(yesterday, 8, 3, EventRecordOrigin.AutomaticallyRecorded), status(yesterday, 10, 4, EventRecordOrigin.EditedEnteredByDriver)));
        AppStart.server.officeLogs(AppStart.DRIVER, new RestWebServiceHelper().gson.toJson(new EmployeeLog[] {kept}));
        // Opening the submission list starts the submission service, but Robolectric only records
        // that start. The intent is fetched and onHandleIntent called directly, so the exchange
        // with the server runs on this thread before the log screen opens.
        DailyLogFlowTest.fromSystemMenu(SubmissionListActivity.class, R.string.mnu_sysmenu_records, R.string.lblsubmitlogstitle);
        Intent submission = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SubmissionService.class, submission).create().get().onHandleIntent(submission);

        ViewLog log = CrewSession.open(ViewLog.class); // the main screen's "view log"
        log.showFragment(6); // edit log
        CrewSession.idle();
        // Position 1 in the day list is expected to be yesterday, the date the kept log was given.
        log.dateSelectorFrag.get().binding.dateSpinner.setSelection(1); // yesterday, from the day list
        CrewSession.idle();
        ListView events = log.editLogFrag.get().eventList;
        // Three rows show that all the downloaded events are listed before one of them is edited.
        assertEquals(3, events.getAdapter().getCount());
        // Row 0 is the 00:00 event. Clicking its freshly built view opens the edit screen for that
        // event.
        events.getAdapter().getView(0, null, events).performClick();
        EldEventEdit edit = DailyLogFlowTest.next(EldEventEdit.class);

        // the off-duty period now ends at 09:00, an hour into the recorded driving
        edit.editFrag.binding.endTimeInput.setText("09:00");
        // The remark is filled in so the form is complete apart from the overlapping time.
        edit.editFrag.binding.driversInput.setText("Forgot to log the break");
        edit.editFrag.getView().findViewById(R.id.btnSave).performClick();
        CrewSession.idle();

        // The refusal appears as the latest dialog, and its text is matched against the overlap
        // string resource.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no message after the refused edit", dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(edit.getString(R.string.editwouldoverwriteautogendrivetime), message.getText().toString());
        // Re-reads yesterday's log through the data controller, together with its active duty
        // status events. get(1) is taken to be the recorded driving, which relies on the list
        // coming back in time order.
        List<?> stored = EldEventFacade.getDefault().getEventsByTypes((int) log.getDataController().getLogOnDate(yesterday).getPrimaryKey(),
                Collections.singletonList(EventType.DutyStatusChange.code), Collections.singletonList(EventStatus.Active.code));
        assertEquals(3, stored.size()); // the log stays as it was
        assertEquals(new DateTime(yesterday).plusHours(8).toDate(), ((EmployeeLogEldEvent) stored.get(1)).getEventDateTime());
    }
}
