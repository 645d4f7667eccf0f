/*
 * Robolectric tests of the screens a driver reaches after login. The first two tests drive the
 * Change Password form through the shared changePassword helper: a correct current password is
 * accepted by the local test server, and a second login then works only with the new password. A
 * current password in other capitals is refused, and the stored password stays as it was. The
 * remaining tests open the EULA, licences, support and system menu screens and check where each
 * leads, or that it stays open.
 */
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.state.SessionState;

import com.milafen.kmb.fragments.ChangePasswordFrag;
import com.milafen.kmbui.R;

/** The driver's system screens after login: a new password goes to the server; the EULA, licences and support screens open. */
@RunWith(RobolectricTestRunner.class)
public class SystemScreensTest {

    @Before
    public void startServer() throws Exception {
        // a server of its own for each test: the password change stays with it
        AppStart.startServer();
    }

    @After
    public void stopServer() {
        // Stopping after every test means the next test's startServer never finds this one's
        // server, or its changed password, still running.
        AppStart.stopServer();
    }

    @Test
    public void driverChangesThePasswordAndLogsInWithTheNewOne() throws Exception {
        ChangePassword screen = changePassword(AppStart.PASSWORD);
        // The success toast arrives only after the server's reply has been handled, so the test
        // idles until one is shown; reading it at once could give null.
        DeviceScreensTest.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.msgsuccessfullychangedpassword), ShadowToast.getTextOfLatestToast());
        // The session's passwordHash field is compared with the typed text as it stands, so here
        // it holds the new password unchanged.
        assertEquals("newpass99", SessionState.getInstance().getCurrentUser().driver.passwordHash);

        // the server took it: the next login with the new password gets past the login screen
        Login login = AppStart.openLogin();
        AppStart.logIn(login, AppStart.DRIVER, "newpass99");
        // Reaching DeviceDiscovery is the sign that the server accepted the new password; a
        // refused login would not start it.
        assertEquals(DeviceDiscovery.class.getName(), DeviceScreensTest.waitForNextScreen().getComponent().getClassName());
    }

    @Test
    public void theCurrentPasswordTypedInAnotherCaseIsRefused() throws Exception {
        // Only the case differs from the real password, so this checks that the current-password
        // comparison is case-sensitive.
        ChangePassword screen = changePassword(AppStart.PASSWORD.toUpperCase());
        // A refusal is shown as an alert dialog, not a toast, so the message is read from the
        // latest dialog.
        assertEquals(screen.getString(R.string.msgoldpasswordnotcorrect),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(AppStart.PASSWORD, SessionState.getInstance().getCurrentUser().driver.passwordHash);
    }

    /** The logged-in driver's Change Password screen: the current password typed as given, newpass99 as the new one, OK tapped. */
    private static ChangePassword changePassword(String current) throws Exception {
        // A logged-in session must exist first, because the form and the assertions read
        // SessionState's current user.
        AppStart.loggedIn();
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        // The content fragment is attached asynchronously; findContentFragment, which fills
        // changePasswordFrag, would find nothing before it is there.
        DeviceScreensTest.idleUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content_fragment) != null);
        screen.findContentFragment();
        ChangePasswordFrag form = screen.changePasswordFrag;
        // The new and confirm fields match, so only the current password decides whether the
        // change goes through.
        form.tvOldPassword.setText(current);
        form.tvNewPassword.setText("newpass99");
        form.tvConfirmPassword.setText("newpass99");
        form.getView().findViewById(R.id.btnOK).performClick();
        return screen;
    }

    @Test
    public void eulaFromTheLoginScreenLicencesAndSupportOpen() throws Exception {
        Login login = AppStart.openLogin();
        // The EULA opens from the login screen's link; AppStart.show builds the activity that the
        // click started.
        login.binding.eulaLink.performClick();
        Eula eula = AppStart.show(AppStart.nextScreen());
        assertTrue(eula.binding.headline.getText().toString().startsWith("End-user license agreement"));
        // Action item 0 closes the EULA screen, which shows as isFinishing.
        eula.onActionItemSelected(0);
        assertTrue(eula.isFinishing());

        // The licences and support screens are built directly, without a login or a menu.
        SoftwareLicenses licences = Robolectric.buildActivity(SoftwareLicenses.class).setup().get();
        assertTrue(licences.binding.label.getText().toString().startsWith("Software licenses"));
        SupportContact support = Robolectric.buildActivity(SupportContact.class).setup().get();
        assertTrue(support.findViewById(R.id.support_contact_email) instanceof TextView);
        // On the support screen, action item 0 starts the main screen (RodsEntry), which is read
        // from Robolectric's queue of started activities.
        support.onActionItemSelected(0);
        assertEquals(RodsEntry.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingMenuOpensItsListAndLeavesTheSystemMenuOpen() throws Exception {
        AppStart.loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemMenu.class);
        // The extra keyed by the R.string.menu text tells SystemMenu which menu to show; here it
        // is the system menu itself.
        intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.menu), R.string.mnu_sysmenu);
        SystemMenu screen = Robolectric.buildActivity(SystemMenu.class, intent).setup().get();
        // A MenuBuilder gives the screen a real menu to fill without a toolbar, so items can be
        // selected by hand.
        Menu options = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(options);
        screen.onOptionsItemSelected(options.getItem(0)); // "Menu", the entry that opens the list
        assertFalse(screen.isFinishing());
    }
}
