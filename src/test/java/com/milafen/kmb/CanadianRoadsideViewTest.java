/*
 * Drives the other fleet's driver through the roadside screens under Robolectric: a border
 * crossing into a Canadian cycle, the inspection help pages and password hand-over, a cycle-change
 * event's detail, and a past day without a log. Each test starts from
 * OtherFleetSession.mainScreen() against the server that OtherFleetServer provides. Helpers from
 * DailyLogFlowTest, CrewSession and DeviceScreensTest catch the next started screen and run the
 * main looper until it settles. The crossing changes the shared DeviceTimeKeeper offset only
 * inside a try block and resets it in finally, so the shift cannot leak into later steps or tests.
 */
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.milafen.kmb.fragments.DateSelectorFrag;
import com.milafen.kmb.fragments.RoadsideInspectionCanadianMandateFrag;
import com.milafen.kmb.fragments.RsiHelpDriverFrag;
import com.milafen.kmb.fragments.RsiHelpInspectorFrag;
import com.milafen.kmb.fragments.RsiHelpRegulationFrag;
import com.milafen.kmb.fragments.RsiHelpSupportFrag;
import com.milafen.kmb.fragments.RsiHelpTeamDriverFrag;
import com.milafen.kmbui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.dao.EldEventCycleChangeDao;
import app.logcontroller.EmployeeLogControllerBase;
import app.rules.RulesetType;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.ProxyBase;

import events.EventType;

/**
 * The other fleet's driver crosses into Canada; at the roadside the inspector reads the help pages,
 * then the Canadian inspection view opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CanadianRoadsideViewTest extends OtherFleetServer {

    @Test
    public void helpPagesAndTheCanadianViewAfterTheBorderCrossing() throws Exception {
        RodsEntry main = OtherFleetSession.mainScreen().get();
        DeviceTimeKeeper clock = (DeviceTimeKeeper) DeviceTimeKeeper.getInstance();
        clock.offsetMillis = -2 * 60000L; // two minutes on the road: the crossing comes after the last status
        try {
            // The menu item is found by its string resource, so the test follows the menu label
            // rather than a fixed menu position.
            main.onOptionsItemSelected(OtherFleetSession.menuItem(main, R.string.rodsentry_bordercrossing));
            RodsBorder border = DailyLogFlowTest.next(RodsBorder.class);
            Spinner rulesets = border.binding.cboRuleset;
            // The ruleset is chosen by the adapter position of its exact display label, so the
            // expected label text must match the spinner's entry.
            rulesets.setSelection(((android.widget.ArrayAdapter<String>) rulesets.getAdapter()).getPosition("Canadian Cycle 1 (70/7)"));
            border.buttonRow.okButton.performClick();
            // Confirming the zone-limits dialog is what lets the crossing be saved; the test then
            // waits for the border screen to finish so the change is stored before the inspection
            // opens.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the zone's limits, confirmed
            DeviceScreensTest.idleUntil(border::isFinishing);
        } finally {
            clock.offsetMillis = 0;
        }

        // This opens the system menu, then File, then Roadside Inspection, and each pick expects
        // the screen of the given class.
        RoadsideInspection inspection = OtherFleetSession.pick(OtherFleetSession.pick(OtherFleetSession.systemMenu(main),
                R.string.mnu_sysmenu_file, SystemMenu.class), R.string.mnu_filemenu_roadsideinspection, RoadsideInspection.class);
        inspection.fragment.getView().findViewById(R.id.helpBtn).performClick();
        RoadsideInspectionHelp help = DailyLogFlowTest.next(RoadsideInspectionHelp.class);
        // Each row pairs a help navigation button with the fragment class it must place in the
        // content container.
        Object[][] pages = {{R.id.rsi_help_nav_driver, RsiHelpDriverFrag.class}, {R.id.rsi_help_nav_inspector, RsiHelpInspectorFrag.class},
                {R.id.rsi_help_nav_team_drivers, RsiHelpTeamDriverFrag.class}, {R.id.rsi_help_nav_regulation, RsiHelpRegulationFrag.class},
                {R.id.rsi_help_nav_support, RsiHelpSupportFrag.class}};
        for (Object[] page : pages) {
            help.findViewById((Integer) page[0]).performClick();
            // Idling commits the fragment transaction, so the container holds the newly chosen
            // page before the lookup.
            CrewSession.idle();
            Fragment shown = help.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            assertEquals(page[1], shown.getClass());
            assertTrue(shown.getView().isShown());
        }
        help.findViewById(R.id.rsi_help_nav_done).performClick();
        assertTrue(help.isFinishing());

        // The inspection opens only after the driver's password is entered and OK is pressed.
        inspection.fragment.passwordText.setText(OtherFleetSession.PASSWORD); // the driver hands over: inspection mode
        inspection.fragment.getView().findViewById(R.id.btnOK).performClick();
        RoadsideInspectionCanadianMandate view = DailyLogFlowTest.next(RoadsideInspectionCanadianMandate.class);
        CrewSession.idle();
        // The Canadian view's content container must hold the Canadian mandate fragment, and that
        // fragment must be visible.
        Fragment content = view.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        assertEquals(RoadsideInspectionCanadianMandateFrag.class, content.getClass());
        assertTrue(content.getView().isShown());
    }

    @Test
    public void theCycleChangeDetailShowsTheCycleAndItsDays() throws Exception {
        OtherFleetSession.mainScreen();
        EmployeeLog log = SessionState.getInstance().currentLog;
        // This creates a cycle change at the present time, following the log's last event, and
        // stores it directly on the current log without going through the menu.
        EmployeeLogControllerBase.createCycleChangeEvent((int) log.getPrimaryKey(), DateFormats.now(), log.getLastEvent(), new RulesetType(39)); // Canadian cycle 1
        // The stored event is read back as the latest cycle change for the log's key, which gives
        // the primary key the detail screen needs.
        ProxyBase change = new EldEventCycleChangeDao(SessionState.getInstance().getCurrentUser())
                .queryItem(EldEventCycleChangeDao.SELECT_LATEST_BY_LOG_KEY, new String[]{String.valueOf(log.getPrimaryKey())});
        // The detail screen receives the event's key and the CanadianCycleChange type code as
        // extras, and the type code selects the Canadian detail fragment that the assertions read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RptEldEventDetail.class)
                .putExtra("primaryKey", (int) change.getPrimaryKey()).putExtra("eventType", EventType.CanadianCycleChange.code);
        RptEldEventDetail detail = CrewSession.open(RptEldEventDetail.class, intent);
        // "1 (7 days)" is cycle 1 of ruleset 39 as set above; the origin text shows the event
        // counts as entered by the driver.
        assertEquals("1 (7 days)", detail.canadianDetailFrag.binding.tvCycle.getText().toString());
        assertEquals("EditedEnteredByDriver", detail.canadianDetailFrag.binding.tvEventRecordOrigin.getText().toString());
    }

    @Test
    public void aPastDayWithoutALogShowsAnEmptyGrid() throws Exception {
        OtherFleetSession.mainScreen(); // the driver's first day: no log three days back
        RoadsideInspectionCanadianMandate view = CrewSession.open(RoadsideInspectionCanadianMandate.class);
        DateSelectorFrag dates = (DateSelectorFrag) view.getSupportFragmentManager().findFragmentById(R.id.datenav_fragment);
        // Choosing the fourth date in the spinner picks a day on which this first-day driver has
        // no log; the screen must stay open and show an empty grid.
        dates.binding.dateSpinner.setSelection(3);
        CrewSession.idle();
        assertFalse(view.isFinishing());
        assertTrue(view.driverGridState.data.isEmpty());
    }
}
