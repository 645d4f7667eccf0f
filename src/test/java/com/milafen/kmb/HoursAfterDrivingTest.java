package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.view.menu.MenuBuilder;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.eld.mandate.DutyCalcEngine;
import app.eld.mandate.LogEntryController;
import app.rules.TimeZoneHolder;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

/**
 * The hours used and left (as the available-hours screens read them) after on duty, driving and on
 * duty again, against a count by hand: the other fleet's driver jlopez, from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class HoursAfterDrivingTest extends OtherFleetServer {
    private static final long MINUTE = 60000L;
    private static DateTime t;
    private static RodsEntry main;

    @After
    public void clockBack() {
        ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).offsetMillis = 0;
        AppStart.server.clockOffsetMillis = 0;
    }

    @Test
    public void drivingIsCountedOnceWhenItEnds() throws Exception {
        // T is 06:00 at the driver's home terminal today; the app's clock is set to the times of the steps.
        t = new DateTime(DateTimeZone.forTimeZone(new TimeZoneHolder(2).getTimeZone())).withTimeAtStartOfDay().plusHours(6);
        onDutyAtT();

        clockAt(60);
        changeStatus("Driving", 3);
        clockAt(120); // still driving: 1:00 driven, 2:00 on duty
        assertHours(60, 120);

        clockAt(255);
        changeStatus("On-Duty Not Driving", 4);
        clockAt(330); // 3:15 driven, 5:30 on duty, 64:30 of the 70 hours left
        assertHours(195, 330);
        assertEquals(70 * 60 - 330, (new DutyCalcEngine().getWeeklyDutySummary().getRemaining() + MINUTE / 2) / MINUTE);
    }

    @Test
    public void aStatusAfterTheDriversMidnightFollowsDrivingWithNoGpsFix() throws Exception {
        // T is 22:00 at the driver's home terminal ten days ago (the other test's day out of the 8 days counted); the server's clock there for the login
        t = new DateTime(DateTimeZone.forTimeZone(new TimeZoneHolder(2).getTimeZone())).withTimeAtStartOfDay().minusDays(10).withHourOfDay(22);
        AppStart.server.clockOffsetMillis = t.minusMinutes(1).getMillis() - System.currentTimeMillis();
        onDutyAtT();
        clockAt(60);
        changeStatus("Driving", 3); // no GPS fix taken
        clockAt(255); // 02:15 of the next day
        changeStatus("On-Duty Not Driving", 4);

        // on the new day's log: the Driving carried to 00:00, then the On Duty; the previous day's log closed at midnight in Driving
        java.util.Date midnight = t.plusDays(1).withTimeAtStartOfDay().toDate();
        assertEquals(midnight, SessionState.getInstance().currentLog.getLogDate());
        EmployeeLogEldEvent start = (EmployeeLogEldEvent) IxlanorEldTest.statuses(SessionState.getInstance().currentLog).get(0);
        assertEquals(3, start.getEventCode());
        assertEquals(midnight, start.getEventDateTime());
        com.milafen.kmbapi.proxydata.EmployeeLog previous = new LogEntryController().loadLog(SessionState.getInstance().getCurrentUser(), t.withTimeAtStartOfDay().toDate());
        java.util.List<?> yesterday = IxlanorEldTest.statuses(previous);
        assertEquals(3, ((EmployeeLogEldEvent) yesterday.get(yesterday.size() - 1)).getEventCode());
        assertEquals(midnight, previous.getMobileEndTimestamp());
        clockAt(270); // both days counted: 3:15 driven, 4:30 on duty
        assertHours(195, 270);
    }

    /** From the start to the duty screen: jlopez logged in, no ELD, on duty at T at the place typed. */
    private static void onDutyAtT() throws Exception {
        android.app.Activity devices = AppStart.loggedIn(AppStart.OTHER_FLEET, "jlopez", "Kestrel42");
        clockAt(0); // after the login's time sync with the server
        devices.findViewById(R.id.btnContinue).performClick();
        SelectDutyStatus select = DailyLogFlowTest.next(SelectDutyStatus.class);
        select.binding.radDutyStatusGroup.check(R.id.radio_onDuty); // on duty at T
        select.binding.tvActualLocation.setText("Yard, Duluth");
        select.binding.btnSubmitStatus.performClick();
        TripInfo trip = DailyLogFlowTest.next(TripInfo.class);
        trip.tripInfoFrag.viewHolder.txtTractorNumber.setText("T-88");
        trip.tripInfoFrag.viewHolder.btnDone.performClick();
        Intent mainIntent = DailyLogFlowTest.started(RodsEntry.class);
        EobrService eld = Robolectric.buildService(EobrService.class).create().get(); // the duty screen binds the ELD service
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), EobrService.class), eld.onBind(new Intent()));
        main = CrewSession.open(RodsEntry.class, mainIntent);
    }

    /** The app's clock set to minutes after T. */
    private static void clockAt(int minutes) {
        ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).offsetMillis = System.currentTimeMillis() - t.plusMinutes(minutes).getMillis();
    }

    /** Drive time and weekly on-duty time used, in minutes (the steps took a few seconds), as the hours screens recalculate them. */
    private static void assertHours(long driven, long onDuty) {
        DutyCalcEngine engine = new DutyCalcEngine();
        engine.recalculateDuty(null);
        assertEquals(driven, (engine.getCycleSummary().getUsed() + MINUTE / 2) / MINUTE);
        assertEquals(onDuty, (engine.getWeeklyDutySummary().getUsed() + MINUTE / 2) / MINUTE);
    }

    /** New Status from the duty screen's menu; waits until the status is on the driver's log. */
    private static void changeStatus(String status, int code) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the duty screen's questions left unanswered
        Menu menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            Menu group = menu.getItem(i).getSubMenu();
            for (int j = 0; group != null && j < group.size(); j++) {
                if (group.getItem(j).getTitle().toString().equals(main.getString(R.string.mnuNewStatus))) main.onOptionsItemSelected(group.getItem(j));
            }
        }
        RodsNewStatus change = DailyLogFlowTest.next(RodsNewStatus.class);
        CrewSession.idle();
        Spinner statuses = change.views.rnsSpndutystatus;
        statuses.setSelection(((ArrayAdapter<String>) statuses.getAdapter()).getPosition(status));
        CrewSession.idle();
        change.views.tvActualLocation.setText("Yard, Duluth");
        change.views.buttonRow.okButton.performClick();
        Intent next = CrewSession.started(); // the duty screen, or the clocks while driving
        if (next.getComponent().getClassName().equals(RodsEntry.class.getName())) main = CrewSession.open(RodsEntry.class, next);
        for (int i = 0; i < 200 && SessionState.getInstance().currentLog.getLastEvent().getBusEvent().value != code; i++) CrewSession.idle();
        assertEquals(code, SessionState.getInstance().currentLog.getLastEvent().getBusEvent().value);
    }
}
