package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import com.milafen.kmb.fragments.SystemMenuFrag;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionService.SubmissionService;
import com.milafen.kmbui.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * Test helper: the other fleet's driver (AppStart.OTHER_FLEET, jlopez) from the start to the main
 * duty screen, and the walk through its menus.
 */
final class OtherFleetSession {
    static final String DRIVER = "jlopez";
    static final String PASSWORD = "Kestrel42";

    private OtherFleetSession() {
    }

    /** Start and login of jlopez; the screen after login (DeviceDiscovery), shown. */
    static Activity loggedIn() throws Exception {
        return AppStart.loggedIn(AppStart.OTHER_FLEET, DRIVER, PASSWORD);
    }

    /** From the start: login, no ELD, on duty at the typed place, the trip's tractor; the main duty screen. */
    static ActivityController<RodsEntry> mainScreen() throws Exception {
        loggedIn().findViewById(R.id.btnContinue).performClick();
        SelectDutyStatus select = DailyLogFlowTest.next(SelectDutyStatus.class);
        select.binding.radDutyStatusGroup.check(R.id.radio_onDuty);
        select.binding.tvActualLocation.setText("Yard, Duluth");
        select.binding.btnSubmitStatus.performClick();
        TripInfo trip = DailyLogFlowTest.next(TripInfo.class);
        trip.tripInfoFrag.viewHolder.txtTractorNumber.setText("A-55");
        trip.tripInfoFrag.viewHolder.btnDone.performClick();
        Intent main = DailyLogFlowTest.started(RodsEntry.class);
        EobrService eld = Robolectric.buildService(EobrService.class).create().get(); // the duty screen binds the ELD service
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), EobrService.class), eld.onBind(new Intent()));
        ActivityController<RodsEntry> screen = Robolectric.buildActivity(RodsEntry.class, main).setup();
        CrewSession.idle();
        return screen;
    }

    /** The item of the screen's options menu ("Menu" submenu) with this title. */
    static MenuItem menuItem(Activity screen, int title) {
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            Menu group = menu.getItem(i).getSubMenu();
            for (int j = 0; group != null && j < group.size(); j++) {
                if (group.getItem(j).getTitle().toString().equals(screen.getString(title))) return group.getItem(j);
            }
        }
        throw new AssertionError("no menu item " + screen.getString(title));
    }

    /** The main screen's System Menu. */
    static SystemMenu systemMenu(RodsEntry main) throws Exception {
        main.onOptionsItemSelected(menuItem(main, R.string.mnu_sysmenu));
        return DailyLogFlowTest.next(SystemMenu.class);
    }

    /** Taps the item of the system menu's grid; the screen it opens, started. */
    static <T extends Activity> T pick(SystemMenu menu, int item, Class<T> screen) throws Exception {
        DeviceScreensTest.idleUntil(() -> menu.menuFragment != null);
        SystemMenuFrag.MenuAdapter items = (SystemMenuFrag.MenuAdapter) menu.menuFragment.grdMenu.getAdapter();
        int position = Arrays.asList(items.itemIds).indexOf(item);
        assertTrue(menu.getString(item), position >= 0);
        items.getView(position, null, menu.menuFragment.grdMenu).performClick();
        return DailyLogFlowTest.next(screen);
    }

    /** System Menu, Records, Submit Logs: the submission the list starts, run to its end. */
    static void submitLogs(RodsEntry main) throws Exception {
        SystemMenu records = pick(systemMenu(main), R.string.mnu_sysmenu_records, SystemMenu.class);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // services started before (the ELD service, the continuous log submission) are passed over
        }
        pick(records, R.string.lblsubmitlogstitle, SubmissionListActivity.class);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SubmissionService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(SubmissionService.class, started).create().get().onHandleIntent(started);
    }
}
