package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;

import app.eld.mandate.LoginController;
import app.state.SessionState;
import stubs.server.LogCheckerServer;

/** The screens a logged-in driver goes through: first duty status, trip info, the main duty screen. */
@RunWith(RobolectricTestRunner.class)
public class DutyScreensTest {
    private static LogCheckerServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        try { server = LogCheckerServer.start(LogCheckerServer.DEFAULT_PORT, Paths.get("stubs/server-data.json")); } catch (java.net.BindException e) { } // LOCAL
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    @Before
    public void loggedIn() throws Exception {
        ShadowLog.stream = System.out;
        SessionState.instance = null;
        com.milafen.kmb.share.BaseActivity.currentActivity = null;
        LoginController controller = new LoginController();
        controller.downloadCompanySettings("DEMO-FLEET-0001");
        assertTrue(controller.logIn("driver1", "drive123").success);
    }

    @Test
    public void firstStatusThenTripInfoThenMainScreen() throws Exception {
        // The screen the login opens (Login.continueLogin): no ELD is chosen, the driver goes on.
        Intent discovery = new Intent().setClassName(app(), Login.NEXT_SCREEN)
                .putExtra(app().getString(com.milafen.kmbui.R.string.extra_isloginprocess), true);
        DeviceDiscovery devices = Robolectric.buildActivity(DeviceDiscovery.class, discovery).setup().get();
        devices.findViewById(com.milafen.kmbui.R.id.btnContinue).performClick();
        Intent first = nextScreen();
        assertEquals(SelectDutyStatus.class.getName(), first.getComponent().getClassName());
        SelectDutyStatus select = Robolectric.buildActivity(SelectDutyStatus.class, first).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        select.binding.radDutyStatusGroup.check(com.milafen.kmbui.R.id.radio_onDuty);
        select.binding.tvActualLocation.setText("Yard, Springfield"); // no GPS fix here: the driver types it
        select.binding.btnSubmitStatus.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = nextScreen();
        System.out.println("DBG dialog " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() + " err " + select.binding.txtError.getText() + " vis " + select.binding.txtError.getVisibility());
        assertNotNull(next);
        assertEquals(TripInfo.class.getName(), next.getComponent().getClassName());
    }

    /** The next screen of the app that was started (system requests, like turning Bluetooth on, are passed over). */
    private static Intent nextScreen() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) return i;
        }
        return null;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
