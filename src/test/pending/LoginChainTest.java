// Waiting for Login to compile (LoginController, SessionState, EobrReader): move to src/test/java/com/milafen/kmb/ then.
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.time.Duration;

import app.state.SessionState;
import stubs.server.LogCheckerServer;

/**
 * The start chain as the launcher runs it (StartupActivity, SplashScreen, Login), against the
 * stand-in back-end server: the seeded driver gets past the login screen, a wrong password is
 * answered with the login error.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginChainTest {
    private static LogCheckerServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The app's settings (res/raw/appsettings.json) point the web service at this port.
        server = LogCheckerServer.start(LogCheckerServer.DEFAULT_PORT, Paths.get("stubs/server-data.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshSession() {
        SessionState.instance = null;
        com.milafen.kmb.share.BaseActivity.currentActivity = null;
    }

    @Test
    public void seededDriverReachesDeviceDiscovery() throws Exception {
        Login login = openLoginThroughStart();
        logIn(login, "driver1", "drive123");
        Intent next = nextScreen();
        assertNotNull("no screen after login", next);
        assertEquals("com.milafen.kmb.DeviceDiscovery", next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsAnsweredWithTheLoginError() throws Exception {
        Login login = openLoginThroughStart();
        logIn(login, "driver1", "not-the-password");
        assertNull(nextScreen());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(login.getString(com.milafen.kmbui.R.string.login_failed), message.getText().toString());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Login openLoginThroughStart() {
        Robolectric.buildActivity(StartupActivity.class).setup();
        Intent splash = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(SplashScreen.class, splash).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.SPLASH_TIME));
        Intent login = shadowOf(app()).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(Login.class, login).setup().get();
    }

    private static void logIn(Login login, String user, String password) throws InterruptedException {
        login.binding.fleetIdText.setText("DEMO-FLEET-0001");
        login.binding.userNameText.setText(user);
        login.binding.passwordText.setText(password);
        login.binding.loginButton.performClick();
        for (int i = 0; i < 400 && login.viewModel.loginInProgress; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen the app opens next, waiting a little for the threads that lead there. */
    private static Intent nextScreen() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(25);
        }
        return null;
    }
}
