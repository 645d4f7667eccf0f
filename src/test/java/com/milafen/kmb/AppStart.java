package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;

import app.data.compliance.DatabaseHelper;
import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.state.SessionState;
import app.sync.SyncScheduler;
import bluetooth.DeviceSettings;
import app.state.SettingsGroup;
import stubs.server.LogCheckerServer;

/**
 * Test helper: the app's start as the launcher runs it (StartupActivity, SplashScreen, Login) and
 * the login of the seeded driver against the stand-in server. Usage in a Robolectric test class:
 * <pre>
 *   &#64;BeforeClass public static void up() throws Exception { AppStart.startServer(); }
 *   &#64;AfterClass public static void down() { AppStart.stopServer(); }
 *   &#64;Test public void x() throws Exception { Activity next = AppStart.loggedIn(); ... }
 * </pre>
 * The server takes a free port (tests of several checkouts run at once); each run points the
 * app's settings (res/raw/appsettings.json: localhost:8787) at that port.
 */
public final class AppStart {
    public static final String FLEET = "DEMO-FLEET-0001";
    public static final String DRIVER = "driver1";
    public static final String PASSWORD = "drive123";
    /** Another fleet's data (src/test/resources/other-fleet.json): drivers jlopez / Kestrel42 and mchen / Osprey77. */
    public static final String OTHER_FLEET = "ACME-7731";
    public static final String OTHER_FLEET_DATA = "src/test/resources/other-fleet.json";

    public static LogCheckerServer server;

    private AppStart() {
    }

    /** For @BeforeClass: the stand-in server with the seeded data, on a free port. */
    public static LogCheckerServer startServer() throws IOException {
        return startServer("stubs/server-data.json");
    }

    /** For @BeforeClass: the stand-in server with the given data file (e.g. {@link #OTHER_FLEET_DATA}), on a free port. */
    public static LogCheckerServer startServer(String dataFile) throws IOException {
        server = LogCheckerServer.start(0, Paths.get(dataFile));
        return server;
    }

    /** For @AfterClass; the session pointed at the server goes with it (later test classes start afresh). */
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
        SessionState.instance = null;
    }

    /** An earlier test's sync timer and its synchronizers stop, as the app's shutdown stops them. */
    private static void stopSyncs() {
        try {
            Field instance = SyncScheduler.class.getDeclaredField("instance");
            instance.setAccessible(true);
            SyncScheduler old = (SyncScheduler) instance.get(null);
            if (old != null && old.executorService != null) {
                old.executorService.shutdownNow();
            }
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The start up to the login screen: a session and database of its own (earlier tests' stay in the
     * statics), no ELD chosen yet, pointed at the running server; then launcher, splash (its time
     * passes) and Login.
     */
    public static Login openLogin() {
        SessionState.instance = null;
        DatabaseHelper.reset();
        EmployeeLogFacade.instance = null;
        EldEventFacade.instance = null;
        com.milafen.kmb.share.BaseActivity.currentActivity = null;
        DeviceSettings.current = null;
        app.eld.EobrReader.device = null; // no link left from an earlier test's ELD
        app.eld.EobrReader.instance = null;
        stopSyncs();
        SplashScreen.splashMode = 0;
        if (server != null) {
            pointAt(server.port());
        }
        Robolectric.buildActivity(StartupActivity.class).setup();
        Intent splash = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(SplashScreen.class, splash).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.SPLASH_TIME));
        Intent login = shadowOf(app()).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(Login.class, login).setup().get();
    }

    /** Points the session's web-service and activation URLs (localhost:8787) at the port. */
    public static void pointAt(int port) {
        SettingsGroup settings = (SettingsGroup) SessionState.getInstance().getAppSettings().settings;
        settings.userAccount.name = settings.userAccount.name.replace(":8787/", ":" + port + "/");
        settings.userAccount.role = settings.userAccount.role.replace(":8787/", ":" + port + "/");
    }

    /**
     * Types name and password (and the seeded fleet code unless one is typed already) into the
     * form, taps login and waits for the login task.
     */
    public static void logIn(Login login, String user, String password) throws InterruptedException {
        logIn(login, FLEET, user, password);
    }

    /** The same with the given fleet code (unless one is typed already). */
    public static void logIn(Login login, String fleet, String user, String password) throws InterruptedException {
        if (login.binding.fleetIdText.length() == 0) {
            login.binding.fleetIdText.setText(fleet);
        }
        login.binding.userNameText.setText(user);
        login.binding.passwordText.setText(password);
        login.binding.loginButton.performClick();
        for (int i = 0; i < 1200 && login.viewModel.loginInProgress; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen the app opens next (null if none), waiting a little for the threads that lead there. */
    public static Intent nextScreen() throws InterruptedException {
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** Start, login of the seeded driver; the screen after login, built (setup) by Robolectric. */
    public static Activity loggedIn() throws Exception {
        return loggedIn(FLEET, DRIVER, PASSWORD);
    }

    /** Start, login of the given driver of the given fleet; the screen after login, built (setup) by Robolectric. */
    public static Activity loggedIn(String fleet, String user, String password) throws Exception {
        Login login = openLogin();
        logIn(login, fleet, user, password);
        Intent next = nextScreen();
        if (next == null) {
            Login.LoginResult result = login.viewModel.loginResult;
            throw new IllegalStateException("no screen opened after the login of " + user
                    + (result == null ? " (no login result)" : ": " + result.errorMessage));
        }
        return show(next);
    }

    /** Builds and shows (Robolectric setup) the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T show(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
