package com.milafen.kmbapi.Synchronization;

import static org.junit.Assert.assertTrue;

import com.milafen.kmb.AppStart;
import com.milafen.kmbapi.proxydata.MobileMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.data.dao.MobileMessageTable;
import app.logs.LogSession;
import app.state.SessionState;
import app.sync.SyncScheduler;

/** The periodic message sync as the duty screen registers it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MobileMessageSynchronizerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    @Test
    public void messageSyncBringsTheServersMessageIntoTheLocalTable() throws Exception {
        AppStart.loggedIn();
        LogSession driver = SessionState.getInstance().getCurrentUser();
        SyncScheduler.getInstance().register(new MobileMessageSynchronizer());
        // due at once when new; one registered by an earlier screen in this JVM already ran, so run it now as the app does on a status change
        SyncScheduler.getInstance().triggerSync(MobileMessageSynchronizer.class);
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < 300 && subjects.isEmpty(); i++) {
            Thread.sleep(50);
            for (Object m : new MobileMessageTable(driver).loadAll()) subjects.add(((MobileMessage) m).getSubject());
        }
        assertTrue("local messages: " + subjects, subjects.contains("Load 4471"));
    }
}
