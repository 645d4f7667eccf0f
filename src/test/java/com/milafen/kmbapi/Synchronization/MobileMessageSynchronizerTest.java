package com.milafen.kmbapi.Synchronization;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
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
import app.eld.mandate.MobileMessageSyncer;
import app.logs.LogSession;
import app.rules.EventOrigin;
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

    @Test
    public void aThreadFetchedAgainHasItsDeliveryDateSent() throws Exception {
        // the office's message not yet delivered (another sync in this class delivers it)
        for (JsonObject m : AppStart.server.posted("MobileMessages")) m.remove("DeliveredDateUtc");
        AppStart.loggedIn();
        LogSession driver = SessionState.getInstance().getCurrentUser();
        // the device holds one more message of the thread than the server lists, so the thread is fetched again
        MobileMessage kept = new MobileMessage();
        kept.setMobileMessageId("M-0");
        kept.setGroupId("G-1");
        kept.setThreadId(1);
        kept.setMessageSourceEnum(EventOrigin.ENCOriginal);
        kept.setSenderId("O-9001");
        kept.setRecipientId("E1001");
        kept.setSubject("Load 4470");
        kept.setSubmitted(true);
        new MobileMessageTable(driver).save(kept);
        assertTrue(new MobileMessageSyncer().syncMobileMessages());
        JsonObject load = null;
        for (JsonObject m : AppStart.server.posted("MobileMessages")) if ("M-1".equals(m.get("Id").getAsString())) load = m;
        assertTrue("server's message: " + load, load.has("DeliveredDateUtc"));
    }
}
