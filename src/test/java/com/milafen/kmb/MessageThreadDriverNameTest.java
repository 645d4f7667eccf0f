/*
 * Logs in the other fleet's default driver, opens messaging, taps the first message of the synced
 * list and checks the subject and the recipient line of the thread that opens. Both lists are
 * measured and laid out by hand so their rows exist as child views.
 */
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.milafen.kmb.fragments.MessageDetailsFrag;
import com.milafen.kmb.fragments.MessagesFrag;
import com.milafen.kmbui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The other fleet's driver opens the office's message: the thread names the driver as the login gave the name. */
@RunWith(RobolectricTestRunner.class)
public class MessageThreadDriverNameTest extends OtherFleetServer {

    @Test
    public void theThreadShowsTheDriversName() throws Exception {
        OtherFleetSession.loggedIn();
        MobileMessaging screen = CrewSession.open(MobileMessaging.class);
        CrewSession.idle();
        MessagesFrag list = screen.messagesFrag;
        // A fixed 800 by 1200 layout makes the list create its row views; without it getChildAt(0)
        // finds no row to click.
        list.messagesList.measure(0, 0);
        list.messagesList.layout(0, 0, 800, 1200);
        list.messagesList.getChildAt(0).performClick();
        CrewSession.idle();

        MessageDetailsFrag details = screen.detailsFrag;
        assertEquals("Reefer check", details.subjectTitle.getText().toString());
        details.messagesList.measure(0, 0);
        details.messagesList.layout(0, 0, 800, 1200);
        TextView recipient = details.messagesList.getChildAt(0).findViewById(R.id.tvRecipientName);
        // The expected line joins the two name parts with a comma after "To: ", as the login gave
        // them.
        assertEquals("To: Julia, Lopez", recipient.getText().toString());
    }
}
