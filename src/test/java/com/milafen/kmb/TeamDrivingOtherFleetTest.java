package com.milafen.kmb;

import static com.milafen.kmb.TeamDrivingTest.pick;
import static com.milafen.kmb.TeamDrivingTest.systemMenu;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.milafen.kmbui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.data.compliance.EmployeeLogFacade;
import app.state.SessionState;
import com.milafen.kmb.share.BaseActivity;

/** Team driving on the other fleet: the co-driver's login from Team Driver Share, the switch, driving reassigned to the co-driver. */
@RunWith(RobolectricTestRunner.class)
public class TeamDrivingOtherFleetTest extends OtherFleetServer {

    @Test
    public void coDriverLogsInAndTheDriversSwitch() throws Exception {
        ActivityController<RodsEntry> main = teamAtMainScreen();

        main = switchTo(main, "Ming Chen");
        assertEquals("E7002", SessionState.getInstance().currentLog.getEmployeeId());
        newStatus(main, "On-Duty Not Driving");
        main = switchTo(main, "Julia Lopez");
        assertEquals("E7001", SessionState.getInstance().currentLog.getEmployeeId());
        newStatus(main, "Sleeper");
        // a status for each, on their own log
        java.util.Date day = SessionState.getInstance().currentLog.getLogDate();
        assertEquals(2, EmployeeLogFacade.getInstance(null).findLog(day, "E7001").getLastEvent().getEventCode());
        assertEquals(4, EmployeeLogFacade.getInstance(null).findLog(day, "E7002").getLastEvent().getEventCode());
    }

    @Test
    public void drivingIsReassignedToTheCoDriver() throws Exception {
        ActivityController<RodsEntry> main = teamAtMainScreen();
        newStatus(main, "Driving");
        newStatus(main, "On-Duty Not Driving");
        ViewLog log = CrewSession.open(ViewLog.class);
        log.showFragment(6); // edit log: the day's duty status events
        CrewSession.idle();
        android.widget.ListView events = log.editLogFrag.get().eventList;
        events.getAdapter().getView(events.getAdapter().getCount() - 2, null, events).performClick(); // the driving
        EldEventEdit edit = CrewSession.next(EldEventEdit.class);
        for (int n = 0; n < 200 && edit.originalEvent == null; n++) CrewSession.idle(); // its load task
        assertEquals(3, edit.originalEvent.getEventCode());
        edit.findViewById(R.id.btnEventReassign).performClick();
        EldEventTeamDriverReassign reassign = CrewSession.next(EldEventTeamDriverReassign.class);
        assertEquals("E7002", reassign.coDriver.driver.employeeId);
        reassign.reassignFrag.reassignButton.performClick();
        for (int n = 0; n < 200 && AppStart.server.posted("Reassignments").isEmpty(); n++) CrewSession.idle();
        com.google.gson.JsonObject sent = AppStart.server.posted("Reassignments").get(0);
        assertEquals("E7002", sent.get("DriverToAssignEventTo").getAsString());
        assertEquals(edit.originalEvent.getPrimaryKey(), sent.getAsJsonObject("EldEvent").get("KmbPrimaryKey").getAsLong());
    }

    /** Team Driver Share > Switch: the driver picked (as the team's driver) goes on at the main screen. */
    private static ActivityController<RodsEntry> switchTo(ActivityController<RodsEntry> main, String name) throws Exception {
        pick(systemMenu(main.get()), R.string.mnu_sysmenu_teamdrivershare);
        pick(CrewSession.next(SystemMenu.class), R.string.mnu_teamdriversharemenu_switch);
        SwitchUser switchUser = CrewSession.next(SwitchUser.class);
        android.widget.Spinner users = switchUser.switchUserFrag.switchUserSpinner;
        users.setSelection(((android.widget.ArrayAdapter<String>) users.getAdapter()).getPosition(name));
        CrewSession.idle();
        switchUser.switchUserFrag.getTeamDriverCheckBox().setChecked(true);
        switchUser.findViewById(R.id.btnSwitchUser).performClick();
        Intent next = CrewSession.started();
        assertEquals(RodsEntry.class.getName(), next.getComponent().getClassName());
        main.newIntent(next).restart().resume(); // back on the main screen (single top)
        CrewSession.idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // its question on the days without a log left unanswered
        return main;
    }

    /** New Status from the main screen's menu; back on the main screen. */
    private static void newStatus(ActivityController<RodsEntry> main, String status) throws Exception {
        main.get().onOptionsItemSelected(menuItem(main.get(), main.get().getString(R.string.mnuNewStatus)));
        main.pause().stop();
        RodsNewStatus change = CrewSession.next(RodsNewStatus.class);
        android.widget.Spinner statuses = change.views.rnsSpndutystatus;
        statuses.setSelection(((android.widget.ArrayAdapter<String>) statuses.getAdapter()).getPosition(status));
        CrewSession.idle();
        change.views.tvActualLocation.setText("North yard, Duluth");
        change.views.buttonRow.okButton.performClick();
        Intent next = CrewSession.started();
        while (next.getComponent().getClassName().equals(DOTClocks.class.getName())) next = CrewSession.started(); // driving opens the clocks too
        assertEquals(RodsEntry.class.getName(), next.getComponent().getClassName());
        main.newIntent(next).restart().resume(); // back on the main screen (single top)
        CrewSession.idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // its question on the days without a log left unanswered
    }

    /** The item of the screen's options menu ("Menu" submenu) with this title. */
    private static android.view.MenuItem menuItem(BaseActivity screen, String title) {
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            android.view.Menu group = menu.getItem(i).getSubMenu();
            for (int j = 0; group != null && j < group.size(); j++) {
                if (group.getItem(j).getTitle().toString().equals(title)) return group.getItem(j);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** From the start: jlopez on duty at the main screen, team driving with mchen, who logs in from Team Driver Share. */
    private static ActivityController<RodsEntry> teamAtMainScreen() throws Exception {
        ShadowLog.stream = System.out;
        DeviceDiscovery devices = (DeviceDiscovery) AppStart.loggedIn(AppStart.OTHER_FLEET, "jlopez", "Kestrel42");
        devices.findViewById(R.id.btnContinue).performClick();
        firstStatus(R.id.radio_onDuty);
        Intent mainScreen = CrewSession.started();
        EobrService eld = Robolectric.buildService(EobrService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), EobrService.class), eld.onBind(new Intent()));
        RodsEntry main = CrewSession.open(RodsEntry.class, mainScreen);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the login's screens are done
        pick(systemMenu(main), R.string.mnu_sysmenu_teamdriver);
        pick(CrewSession.next(SystemMenu.class), R.string.mnu_teamdrivermenu_start);
        TeamDriverAddDriver add = CrewSession.next(TeamDriverAddDriver.class);
        add.addDriverFrag.getUsernameField().setText("mchen");
        add.findViewById(R.id.btnSearchDriver).performClick();
        CrewSession.idle();
        assertEquals("mchen", add.addDriverFrag.getConfirmUsernameField().getText().toString());
        add.findViewById(R.id.btnOK).performClick();
        for (int n = 0; n < 200 && !add.isFinishing(); n++) CrewSession.idle(); // its save task

        main = CrewSession.next(RodsEntry.class);
        pick(systemMenu(main), R.string.mnu_sysmenu_teamdrivershare);
        pick(CrewSession.next(SystemMenu.class), R.string.mnu_teamdriversharemenu_login);
        Login login = CrewSession.next(Login.class);
        assertEquals(android.view.View.GONE, login.binding.fleetIdText.getVisibility()); // the device is activated: no activation code asked
        AppStart.logIn(login, AppStart.OTHER_FLEET, "mchen", "Osprey77");
        CrewSession.next(DeviceDiscovery.class).findViewById(R.id.btnContinue).performClick();
        TripInfo trip = firstStatus(R.id.radio_offDuty);
        for (int n = 0; n < 200 && !trip.isFinishing(); n++) CrewSession.idle(); // its tasks, then the next screen
        Intent coDriverDone = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && !i.getComponent().getClassName().equals(MissingLogs.class.getName())) coDriverDone = i; // the driver's screen's question passed over
        }
        assertEquals(RodsEntry.class.getName(), coDriverDone.getComponent().getClassName());
        // the driver drives on, on their own log: the main screen reads it as it is built
        assertEquals("E7001", SessionState.getInstance().getCurrentUser().driver.employeeId);
        assertEquals("E7001", SessionState.getInstance().currentLog.getEmployeeId());
        ActivityController<RodsEntry> built = Robolectric.buildActivity(RodsEntry.class, coDriverDone).setup();
        CrewSession.idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // its question on the days without a log left unanswered
        return built;
    }

    /** The first status (the driver types the place) and the trip's tractor. */
    private static TripInfo firstStatus(int status) throws Exception {
        SelectDutyStatus select = CrewSession.next(SelectDutyStatus.class);
        select.binding.radDutyStatusGroup.check(status);
        select.binding.tvActualLocation.setText("North yard, Duluth");
        select.binding.btnSubmitStatus.performClick();
        TripInfo trip = CrewSession.next(TripInfo.class);
        trip.tripInfoFrag.viewHolder.txtTractorNumber.setText("T-88");
        trip.tripInfoFrag.viewHolder.btnDone.performClick();
        return trip;
    }
}
