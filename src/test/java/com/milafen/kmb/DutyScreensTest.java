package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.state.SessionState;

/** The screens a logged-in driver goes through: first duty status, trip info, the main duty screen. */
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
    public void firstStatusThenTripInfoThenMainScreen() throws Exception {
        // The screen the login opens: no ELD is chosen, the driver goes on.
        DeviceDiscovery devices = (DeviceDiscovery) AppStart.loggedIn();
        devices.findViewById(com.milafen.kmbui.R.id.btnContinue).performClick();
        Intent first = nextScreen();
        assertEquals(SelectDutyStatus.class.getName(), first.getComponent().getClassName());
        SelectDutyStatus select = Robolectric.buildActivity(SelectDutyStatus.class, first).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        select.binding.radDutyStatusGroup.check(com.milafen.kmbui.R.id.radio_onDuty);
        select.binding.tvActualLocation.setText("Yard, Springfield"); // no GPS fix here: the driver types it
        select.binding.btnSubmitStatus.performClick();
        Intent next = nextScreen();
        assertEquals(TripInfo.class.getName(), next.getComponent().getClassName());

        TripInfo trip = AppStart.show(next);
        trip.tripInfoFrag.viewHolder.txtTractorNumber.setText("T-100");
        trip.tripInfoFrag.viewHolder.txtTrailer.setText("TR-7");
        trip.tripInfoFrag.viewHolder.btnDone.performClick();
        next = nextScreen();
        assertEquals(RodsEntry.class.getName(), next.getComponent().getClassName());
        // The driver's log holds the trip typed in.
        assertEquals("T-100", SessionState.getInstance().currentLog.getCurrentTripInformation().getTractorNumber());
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
