/*
 * Checks that driving recorded by the ELD with no driver, and linked by the office to the driver's
 * previous day, can be claimed on the device. The test puts a log for yesterday on the local test
 * server, holding one driver-entered event and two automatically recorded events in its related
 * unidentified list. It then runs the log submission service, whose batch downloads that log. Next
 * it opens the unidentified events screen, claims the only period it shows and confirms. Finally
 * it reads yesterday's stored log to check that the driving now belongs to the driver.
 */
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.logs.LogSession;
import app.state.SessionState;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionService.SubmissionService;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventList;
import com.milafen.kmbui.R;

import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.joda.time.DateTime;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Driving the vehicle's ELD recorded with no driver, which the office relates to the driver's day:
 * it comes down with the logs the driver's submission downloads, and the driver claims it on the
 * unidentified events screen (records menu).
 */
@RunWith(RobolectricTestRunner.class)
public class UnidentifiedEventsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    /**
     * Builds an active duty status change event, timed a whole number of hours after the given
     * day's start and tagged with a fixed ELD serial number.
     */
    private static EmployeeLogEldEvent event(Date day, int hour, int code, EventRecordOrigin origin) {
        EmployeeLogEldEvent event = new EmployeeLogEldEvent();
        event.setEventType(EventType.DutyStatusChange);
        event.setEventCode(code);
        event.setEventDateTime(new DateTime(day).plusHours(hour).toDate());
        event.setEventRecordStatus(EventStatus.Active);
        event.setEventRecordOrigin(origin);
        event.setEobrSerialNumber("SIM0001");
        return event;
    }

    @Test
    public void driverClaimsTheUnidentifiedDrivingOfTheirDay() throws Exception {
        DailyLogFlowTest.mainScreen();
        LogSession driver = SessionState.getInstance().getCurrentUser();
        // Yesterday is the start of today under the driver's rule set, moved back one day; every
        // event time is that start plus a number of hours.
        Date yesterday = DateFormats.addDays(EmployeeLogEldUtils.getStartOfDay(DateFormats.now(), driver.ruleSet), -1);
        EmployeeLog office = new EmployeeLog();
        office.setLogDate(yesterday);
        office.setEmployeeId(driver.driver.employeeId);
        office.replaceEvents(Collections.singletonList(event(yesterday, 0, 1, EventRecordOrigin.EditedEnteredByDriver)));
        EmployeeLogEldEventList unidentified = new EmployeeLogEldEventList();
        // The two automatic events at hours 10 and 11 show on the claim screen as one period,
        // 10:00 to 11:00, as the count of 1 below shows.
        unidentified.setEvents(new ArrayList<>(Arrays.asList(event(yesterday, 10, 3, EventRecordOrigin.AutomaticallyRecorded),
                event(yesterday, 11, 4, EventRecordOrigin.AutomaticallyRecorded))));
        office.setRelatedUnidentifiedEventList(unidentified);
        // The log is written as a JSON array with the app's own Gson, so its field names match
        // what the download reads.
        AppStart.server.officeLogs(AppStart.DRIVER, new RestWebServiceHelper().gson.toJson(new EmployeeLog[] {office}));

        // the driver sends the logs (records menu): the batch ends with the download of the recent logs
        DailyLogFlowTest.fromSystemMenu(SubmissionListActivity.class, R.string.mnu_sysmenu_records, R.string.lblsubmitlogstitle);
        Intent submission = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only queues the started service, so the test builds it and calls
        // onHandleIntent directly; the download has finished by the time this returns.
        Robolectric.buildService(SubmissionService.class, submission).create().get().onHandleIntent(submission);

        UnidentifiedELDEvents claim = DailyLogFlowTest.fromSystemMenu(UnidentifiedELDEvents.class,
                R.string.mnu_sysmenu_records, R.string.mnu_recordmenu_unidentifiedeldevents);
        // The list's adapter is set by a load task, so the test idles up to 100 times for it to
        // appear.
        for (int i = 0; i < 100 && claim.binding.eventList.getAdapter() == null; i++) {
            CrewSession.idle();
        }
        assertEquals(1, claim.binding.eventList.getAdapter().getCount()); // the period 10:00-11:00
        claim.binding.eventList.getAdapter().getView(0, null, claim.binding.eventList).performClick();
        claim.binding.actionButton.performClick();
        DailyLogFlowTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The claim is saved after the confirm dialog, so the list empties only after some idling.
        for (int i = 0; i < 100 && claim.binding.eventList.getAdapter().getCount() > 0; i++) {
            CrewSession.idle();
        }
        assertEquals(0, claim.binding.eventList.getAdapter().getCount()); // claimed: no longer to review

        // the driving is the driver's now: on yesterday's log, taken over from the unidentified profile
        EmployeeLogEldEvent driving = null;
        // Reads the active duty status changes of yesterday's stored log, found by its primary
        // key, and keeps the one with code 3, the driving.
        for (Object e : EldEventFacade.getDefault().getEventsByTypes((int) EmployeeLogFacade.getDefaultInstance().getLogByDate(yesterday).getPrimaryKey(),
                Collections.singletonList(EventType.DutyStatusChange.code), Collections.singletonList(EventStatus.Active.code))) {
            if (((EmployeeLogEldEvent) e).getEventCode() == 3) {
                driving = (EmployeeLogEldEvent) e;
            }
        }
        assertNotNull("no driving on the driver's log", driving);
        assertEquals(EventRecordOrigin.AssumedFromUnidentifiedDriverProfile, driving.getEventRecordOrigin());
        // The claimed driving keeps its recorded time, 10:00 on yesterday.
        assertEquals(new DateTime(yesterday).plusHours(10).toDate(), driving.getEventDateTime());
    }
}
