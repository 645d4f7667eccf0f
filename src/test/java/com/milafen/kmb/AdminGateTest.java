/*
 * Drives the admin password screen with the app clock shifted to a fixed day. The class starts the
 * local server once and stops it after all tests, and after each test the clock offset goes back
 * to zero. openGateOn sets the offset, builds the password activity and idles the main looper;
 * enter types a password, clicks OK and idles again. A correct entry starts the Admin activity,
 * from which the test opens the database query screen and runs a query. A wrong entry starts
 * nothing and shows an error dialog.
 */
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.timesync.DeviceTimeKeeper;

/**
 * The admin gate: the password of the day opens the admin menu, any other is refused. The clock
 * is set to 15 June 2026, whose password (worked out by hand from the gate's rule) is ALNX1HID.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminGateTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    /**
     * Resetting the shared offset after each test keeps the shifted day from carrying into the
     * next test.
     */
    @After
    public void realClock() {
        ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).offsetMillis = 0;
    }

    @Test
    public void passwordOfTheDayOpensAdminWhichRunsADatabaseQuery() throws Exception {
        AppStart.loggedIn();
        DailyPassword gate = openGateOn(new DateTime(2026, 6, 15, 12, 0));
        enter(gate, "ALNX1HID");
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity started since the previous one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Admin.class.getName(), next.getComponent().getClassName());

        // The Admin activity is built from the captured intent, and the test waits until its
        // content fragment is attached because the button lives in that fragment.
        Admin admin = Robolectric.buildActivity(Admin.class, next).setup().get();
        DeviceScreensTest.idleUntil(() -> admin.getSupportFragmentManager().findFragmentById(com.milafen.kmbui.R.id.content_fragment) != null);
        admin.getSupportFragmentManager().findFragmentById(com.milafen.kmbui.R.id.content_fragment).getView()
                .findViewById(com.milafen.kmbui.R.id.btnAdminSelectFiles).performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AdminExecuteDatabaseQuery query = Robolectric.buildActivity(AdminExecuteDatabaseQuery.class, next).setup().get();
        // sqlite_master exists in every SQLite database, so the count query succeeds whatever data
        // the app holds.
        query.binding.input.setText("SELECT count(*) FROM sqlite_master");
        query.binding.button.performClick();
        // Idling runs the posted work that shows the result dialog.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("Query executed successfully!", message.getText().toString());
    }

    @Test
    public void otherPasswordIsRefused() {
        DailyPassword gate = openGateOn(new DateTime(2026, 6, 15, 12, 0));
        // This entry differs from the accepted one only in its last character.
        enter(gate, "ALNX1HIE");
        // Null here means no activity was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Admin password is incorrect", message.getText().toString());
    }

    /**
     * The offset is now minus the chosen day's millis, so a day 3 h in the past gives 10,800,000
     * ms. It is set before the activity is built so the gate works from the shifted day.
     */
    private static DailyPassword openGateOn(DateTime day) {
        ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).offsetMillis = System.currentTimeMillis() - day.getMillis();
        DailyPassword gate = Robolectric.buildActivity(DailyPassword.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gate;
    }

    private static void enter(DailyPassword gate, String password) {
        // findContentFragment runs first so that dailyPasswordFrag refers to the fragment on
        // screen before its field and button are used.
        gate.findContentFragment();
        gate.dailyPasswordFrag.passwordTextView.setText(password);
        gate.dailyPasswordFrag.getView().findViewById(com.milafen.kmbui.R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
