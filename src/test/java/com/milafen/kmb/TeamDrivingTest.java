/*
 * Robolectric tests of team driving against one local test server, which is started before the
 * first test and stopped after the last, so state left on it by one test can be seen by the next.
 * Each test starts from mainScreen, with the driver on duty and the ELD service bound. From there
 * the tests work through the options menu and the system menu's grid, using the helpers systemMenu
 * and pick. The tests cover adding a co-driver, the co-driver's own login, switching the team's
 * driver, refusing a second login by the same driver, and refusing to start a co-driver without a
 * time. systemMenu and pick are package-visible because TeamDrivingOtherFleetTest imports them.
 */
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;

import com.milafen.kmbui.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.compliance.EmployeeLogFacade;
import app.state.SessionState;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.proxydata.EmployeeLog;

/** Team driving: from the main screen the driver adds the co-driver, who logs in on the device too; the driver switches to them. */
@RunWith(RobolectricTestRunner.class)
public class TeamDrivingTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    @Test
    public void driverAddsTheCoDriverAndSwitchesToThem() throws Exception {
        RodsEntry main = mainScreen();
        TeamDriverAddDriver add = addCoDriver(main);
        // The confirm field is filled only when the server lookup finds the typed username, so
        // this checks that the search succeeded.
        assertEquals("codriver1", add.addDriverFrag.getConfirmUsernameField().getText().toString());
        add.findViewById(R.id.btnOK).performClick();
        CrewSession.idle();
        // The team is checked on the driver's log for the current log date as stored on the
        // device, not only in memory.
        EmployeeLog stored = EmployeeLogFacade.getInstance(null).findLog(SessionState.getInstance().currentLog.getLogDate(), "E1001");
        assertEquals("E1002", stored.getTeamDriverList().get(0).getEmployeeId()); // on the driver's stored log

        // the co-driver logs in on this device too
        main = CrewSession.next(RodsEntry.class);
        pick(systemMenu(main), R.string.mnu_sysmenu_teamdrivershare);
        pick(CrewSession.next(SystemMenu.class), R.string.mnu_teamdriversharemenu_login);
        Login login = CrewSession.next(Login.class);
        // The co-driver logs in from Team Driver Share while the first driver stays logged in.
        AppStart.logIn(login, "codriver1", "team456");
        // The co-driver goes through the same first steps as any login: device discovery, a first
        // duty status with a typed location, then the trip's tractor number.
        CrewSession.next(DeviceDiscovery.class).findViewById(R.id.btnContinue).performClick();
        SelectDutyStatus select = CrewSession.next(SelectDutyStatus.class);
        select.binding.radDutyStatusGroup.check(R.id.radio_offDuty);
        select.binding.tvActualLocation.setText("Yard, Springfield");
        select.binding.btnSubmitStatus.performClick();
        TripInfo trip = CrewSession.next(TripInfo.class);
        trip.tripInfoFrag.viewHolder.txtTractorNumber.setText("101");
        trip.tripInfoFrag.viewHolder.btnDone.performClick();
        main = CrewSession.next(RodsEntry.class);
        // After the co-driver's login, the session's current user and current log are still the
        // first driver's.
        assertEquals("E1001", SessionState.getInstance().getCurrentUser().driver.employeeId); // the first driver drives on
        assertEquals("E1001", SessionState.getInstance().currentLog.getEmployeeId()); // on their own log

        // the driver switches to the co-driver, who becomes the team's driver
        pick(systemMenu(main), R.string.mnu_sysmenu_teamdrivershare);
        pick(CrewSession.next(SystemMenu.class), R.string.mnu_teamdriversharemenu_switch);
        SwitchUser switchUser = CrewSession.next(SwitchUser.class);
        android.widget.Spinner users = switchUser.switchUserFrag.switchUserSpinner;
        // The spinner lists drivers by display name, and ArrayAdapter.getPosition turns the name
        // into its index.
        users.setSelection(((android.widget.ArrayAdapter<String>) users.getAdapter()).getPosition("Sam Codriver"));
        // Idling lets the spinner's selection take effect before the team-driver box is checked
        // and the switch is tapped.
        CrewSession.idle();
        // Checking this box makes the picked driver the designated driver as well as the current
        // user, as the assertion at the end shows.
        switchUser.switchUserFrag.getTeamDriverCheckBox().setChecked(true);
        switchUser.findViewById(R.id.btnSwitchUser).performClick();
        CrewSession.next(RodsEntry.class);
        assertEquals("E1002", SessionState.getInstance().getCurrentUser().driver.employeeId);
        assertEquals("E1002", SessionState.getInstance().designatedDriver.driver.employeeId);
        assertEquals("E1002", SessionState.getInstance().currentLog.getEmployeeId());
    }

    @Test
    public void driverLoggingInAgainWithOtherCapitalsIsToldTheyAreLoggedIn() throws Exception {
        RodsEntry main = mainScreen();
        pick(systemMenu(main), R.string.mnu_sysmenu_teamdrivershare);
        pick(CrewSession.next(SystemMenu.class), R.string.mnu_teamdriversharemenu_login);
        Login login = CrewSession.next(Login.class);
        // The login is refused with the already-logged-in message even though the capitals differ
        // from the logged-in driver's, so the username comparison ignores case.
        AppStart.logIn(login, "Driver1", AppStart.PASSWORD);
        android.widget.TextView message = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.login_already_logged_in), message.getText().toString());
        // A single user in the session shows that the refused login opened no second session.
        assertEquals(1, SessionState.getInstance().users.size()); // no second session of the driver
    }

    @Test
    public void coDriverNotStartedNowWithoutAChosenTime() throws Exception {
        RodsEntry main = mainScreen();
        TeamDriverAddDriver add = addCoDriver(main);
        // Tapping the switch turns off start-now, and no exact start time is picked, so the save
        // must be refused.
        add.addDriverFrag.startNowSwitch.performClick(); // not now, and no exact time chosen
        add.findViewById(R.id.btnOK).performClick();
        CrewSession.idle();
        assertFalse(add.isFinishing()); // the driver is told, and the screen stays
        EmployeeLog stored = EmployeeLogFacade.getInstance(null).findLog(SessionState.getInstance().currentLog.getLogDate(), "E1001");
        // A log with no team driver list and a log with an empty one both pass.
        assertTrue(stored.getTeamDriverList() == null || stored.getTeamDriverList().isEmpty());
    }

    /** The driver on duty at the main screen, Android binding the app's ELD reading service for it. */
    private static RodsEntry mainScreen() throws Exception {
        Intent mainScreen = CrewSession.onDutyAtMainScreen();
        // Robolectric does not start real services for a bind, so the test creates EobrService
        // itself and registers its binder; the main screen's bindService call then connects to
        // this instance.
        EobrService eld = Robolectric.buildService(EobrService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), EobrService.class), eld.onBind(new Intent()));
        return CrewSession.open(RodsEntry.class, mainScreen);
    }

    /** From the system menu's team driver menu: codriver1 typed on the add-driver screen and looked up on the server. */
    private static TeamDriverAddDriver addCoDriver(RodsEntry main) throws Exception {
        pick(systemMenu(main), R.string.mnu_sysmenu_teamdriver);
        pick(CrewSession.next(SystemMenu.class), R.string.mnu_teamdrivermenu_start);
        TeamDriverAddDriver add = CrewSession.next(TeamDriverAddDriver.class);
        add.addDriverFrag.getUsernameField().setText("codriver1");
        add.findViewById(R.id.btnSearchDriver).performClick();
        CrewSession.idle();
        return add;
    }

    /** Opens the system menu from the screen's menu. */
    static SystemMenu systemMenu(BaseActivity screen) throws Exception {
        // The system menu entry sits in the submenu of item 0 and is found by the string resource
        // id that serves as its item id.
        android.view.Menu options = new androidx.appcompat.view.menu.MenuBuilder(screen);
        screen.onCreateOptionsMenu(options);
        screen.onOptionsItemSelected(options.getItem(0).getSubMenu().findItem(R.string.mnu_sysmenu));
        return CrewSession.next(SystemMenu.class);
    }

    /** Taps the system menu's row of the item. */
    static void pick(SystemMenu menu, int item) {
        // Each row is built fresh from the grid's adapter and matched on its label text. Only the
        // first match is tapped, and an AssertionError names the item if no row has that label.
        GridView grid = menu.menuFragment.grdMenu;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            android.view.View row = grid.getAdapter().getView(i, null, grid);
            if (((android.widget.TextView) row.findViewById(R.id.lblReportName)).getText().equals(menu.getString(item))) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + menu.getString(item));
    }
}
