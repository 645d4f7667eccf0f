/*
 * Starts the test server from a data file in which the first user's authentication says the app's
 * version is not current, then logs in as that user. The login asks whether to update, and tapping
 * yes opens Updater with updateRequested set in the session. The data file is made before the
 * server starts and deleted after it stops.
 */
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.milafen.kmbui.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import app.state.SessionState;

/** The update check at login: the server calls this app's version out of date for jlopez; the login leads to Updater. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Holds the data file's path so that stopServer can delete the file that startServer wrote.
     */
    private static Path data;

    @BeforeClass
    public static void startServer() throws Exception {
        data = OtherFleetServer.dataWith(fleet -> fleet.getAsJsonArray("Users").get(0).getAsJsonObject().getAsJsonObject("Authentication").addProperty("IsClientAppVersionCurrent", false));
        AppStart.startServer(data.toString());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppStart.stopServer();
        // deleteIfExists raises no error if the file is already gone.
        Files.deleteIfExists(data);
    }

    @Test
    public void loginCalledOutOfDateLeadsToUpdater() throws Exception {
        Login login = AppStart.openLogin();
        AppStart.logIn(login, AppStart.OTHER_FLEET, "jlopez", "Kestrel42");
        // Idling lets the login reply arrive and its update question be shown.
        CrewSession.idle();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.login_update_available), ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // update now

        Updater updater = CrewSession.next(Updater.class);
        assertTrue(SessionState.getInstance().updateRequested);
        assertEquals(updater.getString(R.string.updater_message), updater.fragment.messageView.getText().toString());
    }
}
