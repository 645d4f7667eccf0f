/*
 * Runs the launcher's start chain through login against the server that AppStart starts once for
 * the class, and checks where each login attempt ends. One test logs the default driver in and
 * checks both the screen reached and what SessionState now holds for the fleet, the driver and the
 * employee rule. The other two change one input each, the password or the activation code, and
 * check that no next screen starts and that the latest alert carries the matching error string.
 */
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.eld.mandate.EmployeeRuleHelper;
import app.logs.LogSession;
import app.state.SessionState;

/**
 * The start chain as the launcher runs it (StartupActivity, SplashScreen, Login), against the
 * stand-in back-end server: the seeded driver gets past the login screen, a wrong password is
 * answered with the login error.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginChainTest {

    /**
     * Class-level setup: one server answers every test in this class, so it is started once before
     * the first test instead of once per test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    /**
     * Stopped once after the last test, pairing with the start above, so the server does not
     * outlive this class.
     */
    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    @Test
    public void seededDriverReachesDeviceDiscovery() throws Exception {
        // loggedIn drives the whole chain with the default driver; the class of the screen it
        // returns must be DeviceDiscovery, which only follows an accepted login.
        assertEquals("com.milafen.kmb.DeviceDiscovery", AppStart.loggedIn().getClass().getName());
        // the fleet is activated, the driver authenticated and the employee rule kept and applied
        assertEquals("Demo Freight Lines", SessionState.getInstance().getCompanyConfig().getDmoCompanyName());
        LogSession driver = SessionState.getInstance().getCurrentUser();
        assertEquals("E1001", driver.driver.employeeId);
        // The first additional ruleset of the rule loaded for this driver must carry code 2,
        // showing the rule fetched at login was kept and can be read back.
        assertEquals(2, EmployeeRuleHelper.loadEmployeeRule(driver).getAdditionalRulesets()[0].code);
    }

    @Test
    public void wrongPasswordIsAnsweredWithTheLoginError() throws Exception {
        Login login = AppStart.openLogin();
        AppStart.logIn(login, AppStart.DRIVER, "not-the-password");
        // nextScreen gives null when nothing was started after the attempt, so a rejected login
        // leaves the driver on the Login screen.
        assertNull(AppStart.nextScreen());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The body is found through the platform's message id, so the compared text is what the
        // dialog actually shows.
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(login.getString(com.milafen.kmbui.R.string.login_failed), message.getText().toString());
    }

    @Test
    public void unknownActivationCodeIsAnsweredAsInvalid() throws Exception {
        Login login = AppStart.openLogin();
        // Only the fleet field changes; driver and password are the valid ones, so the failure can
        // only come from the activation code.
        login.binding.fleetIdText.setText("NO-SUCH-FLEET");
        AppStart.logIn(login, AppStart.DRIVER, AppStart.PASSWORD);
        assertNull(AppStart.nextScreen());
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(login.getString(com.milafen.kmbui.R.string.invalid_fleet_id_title), message.getText().toString());
    }
}
