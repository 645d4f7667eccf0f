package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.state.SessionState;

/** The screens a logged-in driver goes through: first duty status, trip info, the main duty screen, border crossing, system menu, logout. */
@RunWith(RobolectricTestRunner.class)
public class DutyScreensTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    @Test
    public void yardMoveWithoutItsRequiredAnnotationIsRefused() throws Exception {
        org.robolectric.android.controller.ActivityController<RodsEntry> mainScreen = mainScreen();
        mainScreen.get().onOptionsItemSelected(menuItem(mainScreen.get(), app().getString(com.milafen.kmbui.R.string.mnuNewStatus)));
        RodsNewStatus change = AppStart.show(nextScreen());
        android.widget.Spinner statuses = change.views.rnsSpndutystatus;
        statuses.setSelection(((android.widget.ArrayAdapter<String>) statuses.getAdapter()).getPosition("On-Duty Not Driving"));
        shadowOf(Looper.getMainLooper()).idle();
        change.views.tvActualLocation.setText("Yard, Springfield");
        assertEquals(android.view.View.VISIBLE, change.views.rnsChkauthorizeyardmove.getVisibility()); // the driver may use yard move
        change.views.rnsChkauthorizeyardmove.performClick(); // yard move: the annotation is required
        shadowOf(app()).clearNextStartedActivities();
        change.views.buttonRow.okButton.performClick();

        assertEquals(null, nextScreen());
        assertEquals(change.getString(com.milafen.kmbui.R.string.requireddriversannotation), change.views.txtError.getText().toString());
        assertEquals(java.util.Arrays.asList(1, 1), statusCodes());
    }

    @Test
    public void firstStatusTripInfoThenOnDutyAndDriving() throws Exception {
        org.robolectric.android.controller.ActivityController<RodsEntry> mainScreen = mainScreen();
        // New Status, from the screen's menu: on duty, then driving.
        changeStatus(mainScreen, "On-Duty Not Driving");
        changeStatus(mainScreen, "Driving");
        assertEquals(java.util.Arrays.asList(1, 1, 4, 3), statusCodes());
        // Driving with no ELD, the vehicle standing: no DOT clocks (ContinueDrivingTest), the duty screen's question instead.
        assertEquals(MissingLogs.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void driverCrossesTheBorderIntoCanada() throws Exception {
        org.robolectric.android.controller.ActivityController<RodsEntry> mainScreen = mainScreen();
        app.timesync.DeviceTimeKeeper clock = (app.timesync.DeviceTimeKeeper) app.timesync.DeviceTimeKeeper.getInstance();
        clock.offsetMillis = -2 * 60000L; // two minutes on the road: the crossing comes after the last status
        try {
            mainScreen.get().onOptionsItemSelected(menuItem(mainScreen.get(), app().getString(com.milafen.kmbui.R.string.rodsentry_bordercrossing)));
            RodsBorder border = AppStart.show(nextScreen());
            android.widget.Spinner rulesets = border.binding.cboRuleset;
            rulesets.setSelection(((android.widget.ArrayAdapter<String>) rulesets.getAdapter()).getPosition("Canadian Cycle 1 (70/7)"));
            border.buttonRow.okButton.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the zone's limits, confirmed
            idleUntil(border::isFinishing);
        } finally {
            clock.offsetMillis = 0;
        }
        // The driver works under the Canadian ruleset from now: a duty status event under it starts on the log.
        assertEquals(39, SessionState.getInstance().getCurrentUser().getCurrentStatus().value);
        assertEquals(39, SessionState.getInstance().currentLog.getLastEvent().getRuleSet().value);
    }

    @Test
    public void driverOpensTheSystemMenuAndLogsOff() throws Exception {
        org.robolectric.android.controller.ActivityController<RodsEntry> mainScreen = mainScreen();
        mainScreen.get().onOptionsItemSelected(menuItem(mainScreen.get(), app().getString(com.milafen.kmbui.R.string.mnu_sysmenu)));
        SystemMenu menu = menu(nextScreen());
        assertEquals(app().getString(com.milafen.kmbui.R.string.mnu_sysmenu), menu.menuFragment.tvTitle.getText().toString());
        open(menu, com.milafen.kmbui.R.string.mnu_sysmenu_file);
        open(menu(nextScreen()), com.milafen.kmbui.R.string.mnu_filemenu_logoff);
        Logout logout = AppStart.show(nextScreen());
        logout.binding.btnSubmit.performClick(); // off duty now, at the last status's location
        answer(DialogInterface.BUTTON_NEGATIVE); // no log edits to review
        CertifyLogs certify = AppStart.show(nextScreen());
        idleUntil(() -> certify.binding.grid.getAdapter() != null); // the days to certify listed
        android.widget.GridView days = certify.binding.grid;
        days.getAdapter().getView(0, null, days).findViewById(com.milafen.kmbui.R.id.chkLogDate).performClick(); // today
        certify.binding.secondButton.performClick();
        answer(DialogInterface.BUTTON_POSITIVE); // "I agree": the day is certified, the driver logged off, the logs sent
        answer(DialogInterface.BUTTON_POSITIVE); // "logs submitted"

        boolean exit = false; // the duty screen is told to close the app
        for (Intent i; (i = nextScreen()) != null; ) exit |= i.getBooleanExtra(app().getString(com.milafen.kmbui.R.string.exit), false);
        assertTrue(exit);
        assertTrue(SessionState.getInstance().users.isEmpty());
        java.util.List<?> logins = app.data.compliance.EldEventFacade.getDefault().getEventsByTypes((int) SessionState.getInstance().currentLog.getPrimaryKey(),
                java.util.Collections.singletonList(events.EventType.LoginLogout.code), java.util.Collections.singletonList(1));
        assertEquals(2, ((com.milafen.kmbapi.proxydata.EmployeeLogEldEvent) logins.get(logins.size() - 1)).getEventCode()); // the ELD logout event
        assertEquals(1, ((com.milafen.kmbapi.proxydata.EmployeeLogEldEvent) logins.get(logins.size() - 2)).getEventCode()); // the ELD login event before it
    }

    @Test
    public void certifyAndSubmitFromTheDutyScreensMenuLeavesItOpen() throws Exception {
        RodsEntry main = mainScreen().get();
        Menu menu = new androidx.appcompat.view.menu.MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(100)); // "Certify and submit": no action of its own here
        assertFalse(main.isFinishing());
    }

    /** Clicks the button of the dialog the screen shows (once its work is done). */
    private static void answer(int button) throws InterruptedException {
        idleUntil(() -> dialogShown() != null);
        dialogShown().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.app.AlertDialog dialogShown() {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog) ? d : null;
    }

    /** A system menu screen, its items in place. */
    private static SystemMenu menu(Intent intent) throws Exception {
        SystemMenu menu = AppStart.show(intent);
        idleUntil(() -> menu.menuFragment != null); // set up once its data is loaded
        return menu;
    }

    /** Taps the menu's item with this title. */
    private static void open(SystemMenu menu, int item) {
        com.milafen.kmb.fragments.SystemMenuFrag.MenuAdapter items = (com.milafen.kmb.fragments.SystemMenuFrag.MenuAdapter) menu.menuFragment.grdMenu.getAdapter();
        items.getView(java.util.Arrays.asList(items.itemIds).indexOf(item), null, menu.menuFragment.grdMenu).performClick();
    }

    /** From the start: the driver logs in, picks off duty, passes trip info and reaches the duty screen. */
    private static org.robolectric.android.controller.ActivityController<RodsEntry> mainScreen() throws Exception {
        // The screen the login opens: no ELD is chosen, the driver goes on.
        DeviceDiscovery devices = (DeviceDiscovery) AppStart.loggedIn();
        devices.findViewById(com.milafen.kmbui.R.id.btnContinue).performClick();
        Intent first = nextScreen();
        assertEquals(SelectDutyStatus.class.getName(), first.getComponent().getClassName());
        SelectDutyStatus select = Robolectric.buildActivity(SelectDutyStatus.class, first).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        select.binding.radDutyStatusGroup.check(com.milafen.kmbui.R.id.radio_offDuty);
        select.binding.tvActualLocation.setText("Yard, Springfield"); // no GPS fix here: the driver types it
        select.binding.btnSubmitStatus.performClick();
        Intent next = nextScreen();
        assertEquals(TripInfo.class.getName(), next.getComponent().getClassName());

        TripInfo trip = AppStart.show(next);
        idleUntil(() -> trip.tripInfoFrag != null); // set up once its data is loaded
        trip.tripInfoFrag.viewHolder.txtTractorNumber.setText("T-100");
        trip.tripInfoFrag.viewHolder.txtTrailer.setText("TR-7");
        trip.tripInfoFrag.viewHolder.btnDone.performClick();
        next = nextScreen();
        assertEquals(RodsEntry.class.getName(), next.getComponent().getClassName());
        // The driver's log holds the trip typed in.
        assertEquals("T-100", SessionState.getInstance().currentLog.getCurrentTripInformation().getTractorNumber());

        // Android binds the app's ELD reading service for the duty screen.
        EobrService eobrService = Robolectric.buildService(EobrService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), EobrService.class), eobrService.onBind(new Intent()));
        org.robolectric.android.controller.ActivityController<RodsEntry> mainScreen = Robolectric.buildActivity(RodsEntry.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mainScreen;
    }

    /** Opens New Status from the duty screen's menu, picks the status and confirms it: back on the duty screen. */
    private static void changeStatus(org.robolectric.android.controller.ActivityController<RodsEntry> mainScreen, String status) throws Exception {
        RodsEntry main = mainScreen.get();
        main.onOptionsItemSelected(menuItem(main, main.getString(com.milafen.kmbui.R.string.mnuNewStatus)));
        Intent next = nextScreen();
        assertEquals(RodsNewStatus.class.getName(), next.getComponent().getClassName());
        mainScreen.pause().stop();
        RodsNewStatus change = AppStart.show(next);
        android.widget.Spinner statuses = change.views.rnsSpndutystatus;
        statuses.setSelection(((android.widget.ArrayAdapter<String>) statuses.getAdapter()).getPosition(status));
        shadowOf(Looper.getMainLooper()).idle();
        change.views.tvActualLocation.setText("Yard, Springfield"); // no GPS fix here
        shadowOf(app()).clearNextStartedActivities();
        change.views.buttonRow.okButton.performClick();
        next = nextScreen();
        assertTrue("refused: " + change.views.txtError.getText(), next != null);
        assertEquals(RodsEntry.class.getName(), next.getComponent().getClassName());
        mainScreen.newIntent(next).restart().resume(); // back on the duty screen (single top)
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The active duty status codes on today's log, as stored. */
    private static java.util.List<Integer> statusCodes() {
        java.util.List<Integer> codes = new java.util.ArrayList<>();
        for (Object e : app.data.compliance.EldEventFacade.getDefault().getEventsByTypes((int) SessionState.getInstance().currentLog.getPrimaryKey(),
                java.util.Collections.singletonList(1), java.util.Collections.singletonList(1))) {
            codes.add(((com.milafen.kmbapi.proxydata.EmployeeLogEldEvent) e).getEventCode());
        }
        return codes;
    }

    /** The item of the screen's options menu ("Menu" submenu) with this title. */
    private static MenuItem menuItem(android.app.Activity screen, String title) {
        Menu menu = new androidx.appcompat.view.menu.MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            Menu group = menu.getItem(i).getSubMenu();
            for (int j = 0; group != null && j < group.size(); j++) {
                if (group.getItem(j).getTitle().toString().equals(title)) return group.getItem(j);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int n = 0; n < 400 && !condition.getAsBoolean(); n++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The next screen of the app that was started (system requests, like turning Bluetooth on, are passed over). */
    private static Intent nextScreen() throws InterruptedException {
        for (int n = 0; n < 200; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) return i;
            }
            Thread.sleep(25);
        }
        return null;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
