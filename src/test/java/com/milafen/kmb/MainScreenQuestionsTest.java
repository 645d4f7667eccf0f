/*
 * Logs the other fleet's drivers in against the data that OtherFleetServer serves, and checks what
 * the main duty screen asks or shows while no ELD is connected. The first test follows a driver
 * whose data has days without a log and expects the missing-logs question to be the first screen
 * started. The other two reach the duty screen through OtherFleetSession, open New Status from its
 * menu, and check which buttons the status screen shows and what the header reads after a driving
 * status is entered. Each next screen is taken from the intents the helpers see started.
 */
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.milafen.kmbui.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The duty screen's questions with no ELD (the vehicle not moving), on the other fleet's data. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenQuestionsTest extends OtherFleetServer {

    @Test
    public void driverWithDaysWithoutALogIsAskedAboutThem() throws Exception {
        // Not OtherFleetSession's driver: this one logs in with their own credentials because
        // their data has days without a log, which the question needs.
        DeviceDiscovery devices = (DeviceDiscovery) AppStart.loggedIn(AppStart.OTHER_FLEET, "mchen", "Osprey77");
        devices.findViewById(R.id.btnContinue).performClick();
        RodsEntry main = ScreensOpenTest.toMainScreen();
        Intent asked = CrewSession.started();
        assertEquals(MissingLogs.class.getName(), asked.getComponent().getClassName());
        // The missing days travel as a serializable list under the extra key from resources; this
        // driver's data must yield 7 of them.
        assertEquals(7, ((List<?>) asked.getSerializableExtra(main.getString(R.string.extra_missinglogs))).size());
        MissingLogs missing = CrewSession.open(MissingLogs.class, asked);
        assertEquals(main.getString(R.string.missinglogs_question), missing.binding.lblMissingLogsChoices.getText().toString());
        assertTrue(missing.binding.btnYes.isShown());
    }

    @Test
    public void newStatusShowsOnlyItsOkCancelRow() throws Exception {
        RodsEntry main = OtherFleetSession.mainScreen().get();
        main.onOptionsItemSelected(OtherFleetSession.menuItem(main, R.string.mnuNewStatus));
        RodsNewStatus change = DailyLogFlowTest.next(RodsNewStatus.class);
        assertTrue(change.views.buttonRow.okButton.isShown());
        assertTrue(change.views.buttonRow.cancelButton.isShown());
        assertFalse(change.views.btnChangeToOnDuty.isShown());
        assertFalse(change.views.btnChooseAnotherStatus.isShown());
        assertFalse(change.views.btnContinueInDrivingStatus.isShown());
    }

    @Test
    public void headerShowsTheDrivingStatusEnteredWithItsPlace() throws Exception {
        org.robolectric.android.controller.ActivityController<RodsEntry> screen = OtherFleetSession.mainScreen();
        RodsEntry main = screen.get();
        main.onOptionsItemSelected(OtherFleetSession.menuItem(main, R.string.mnuNewStatus));
        RodsNewStatus change = DailyLogFlowTest.next(RodsNewStatus.class);
        android.widget.Spinner statuses = change.views.rnsSpndutystatus;
        // Driving is chosen by the position of its label in the spinner's adapter, so the check
        // does not depend on the order the statuses are listed in.
        statuses.setSelection(((android.widget.ArrayAdapter<String>) statuses.getAdapter()).getPosition(change.getString(R.string.driving)));
        // Idling lets the selection's listener run before the place is typed and OK is tapped.
        CrewSession.idle();
        change.views.tvActualLocation.setText("North yard, Duluth MN");
        change.views.buttonRow.okButton.performClick();
        CrewSession.idle();
        // Pausing and resuming replays the duty screen coming back on top, the point where its
        // header is read again.
        screen.pause().resume(); // the duty screen back on top
        // The current log's newest duty status change must carry event code 3 after the OK.
        assertEquals(3, app.state.SessionState.getInstance().currentLog.getDutyStatusChangeEvent().getEventCode());
        ContinueDrivingTest.assertHeaderShowsNewestStatus(main, "North yard, Duluth MN");
    }
}
