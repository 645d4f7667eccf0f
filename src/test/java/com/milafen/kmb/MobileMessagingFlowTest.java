/*
 * Walks the default driver through messaging against the server AppStart starts for the class. The
 * list syncs and must hold one message, which is opened and checked by subject; back on the list,
 * a new message is composed, a recipient picked in the separate picker screen, and the message
 * sent. The picker is started for a result, built by hand from that intent, and its result intent
 * handed back to the messaging screen. The sent message is then looked for among what the server
 * holds as posted to MobileMessages, matched by subject, and its sender and recipient ids checked.
 */
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.milafen.kmb.fragments.ComposeMessageFrag;
import com.milafen.kmb.fragments.MessageDetailsFrag;
import com.milafen.kmb.fragments.MessagesFrag;
import com.milafen.kmbui.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Messages: the driver reads the message the office sent (the list syncs with the stand-in server),
 * then writes to the office; the server holds what was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileMessagingFlowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    @Before
    public void loggedIn() throws Exception {
        // Runs before each test, so every test starts freshly logged in as the default driver.
        CrewSession.loggedIn();
    }

    @Test
    public void readsTheOfficesMessageAndSendsOne() throws Exception {
        MobileMessaging screen = CrewSession.open(MobileMessaging.class);
        CrewSession.idle();
        MessagesFrag list = screen.messagesFrag;
        assertNotNull("no message list", list);
        // Measure and layout make the list create its row views; before that getChildAt(0) has no
        // row.
        list.messagesList.measure(0, 0);
        list.messagesList.layout(0, 0, 800, 1200);
        assertEquals(1, list.messagesAdapter.getItemCount());
        list.messagesList.getChildAt(0).performClick();
        CrewSession.idle();

        MessageDetailsFrag details = screen.detailsFrag;
        assertEquals("Load 4471", details.subjectTitle.getText().toString());

        // Back closes the details and returns to the list, where the compose button lives.
        screen.onBackPressed();
        CrewSession.idle();
        screen.messagesFrag.getView().findViewById(R.id.fabCompose).performClick();
        CrewSession.idle();
        ComposeMessageFrag compose = (ComposeMessageFrag) screen.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        compose.recipientButton.performClick();
        // The compose fragment starts the recipient picker for a result; the shadow hands back
        // that intent so the picker can be built from it and its answer returned to the same
        // request.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        MobileMessageSelectRecipient recipients = CrewSession.open(MobileMessageSelectRecipient.class, pick);
        // The refresh is run directly, with the layout first marked as refreshing, and the idle
        // after it lets the recipient list fill.
        recipients.refreshLayout.setRefreshing(true);
        new DrivingDetectionAdapter(recipients).onRefresh();
        CrewSession.idle();
        int dispatch = -1;
        // The last row whose text contains Dispatch is the one clicked.
        for (int i = 0; i < recipients.listView.getAdapter().getCount(); i++) {
            if (recipients.listView.getAdapter().getItem(i).toString().contains("Dispatch")) dispatch = i;
        }
        recipients.listView.performItemClick(null, dispatch, dispatch);
        // The picker's result intent is delivered to the messaging screen as RESULT_OK for the
        // same pick intent, as the platform would when the picker closes.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(recipients).getResultIntent());

        compose.subjectEdit.setText("Running late");
        compose.bodyEdit.setText("Traffic on I-55, there by 15:00.");
        compose.getView().findViewById(R.id.btnSendMessage).performClick();
        CrewSession.idle();

        JsonObject sent = null;
        // waitFor retries reading the server's MobileMessages posts, with 2 passed as its bound,
        // since the send may land only after the idle.
        List<JsonObject> held = CrewSession.waitFor(() -> AppStart.server.posted("MobileMessages"), 2);
        // Matching by subject keeps other posted messages in the list from affecting the check.
        for (JsonObject m : held) if ("Running late".equals(m.get("Subject").getAsString())) sent = m;
        assertNotNull("the server holds no sent message", sent);
        assertEquals("E1001", sent.get("SenderId").getAsString());
        assertEquals("O-9001", sent.get("RecipientId").getAsString());
    }
}
