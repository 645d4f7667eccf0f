/*
 * LiveData observer that makes the detail title from a MessageGroup: the first message's subject,
 * with the message count added when there is more than one.
 */
package app.ui.listeners;

import androidx.lifecycle.Observer;

import model.MessageGroup;
import com.milafen.kmb.fragments.MessageDetailsFrag;
import com.milafen.kmbapi.proxydata.MobileMessage;

import java.util.Locale;

/**
 * Sets the message details title from the observed message group; frag is the MessageDetailsFrag.
 */
public final class MessageDetailsSubjectObserver implements Observer {
    public final Object frag;

    public MessageDetailsSubjectObserver(Object frag) {
        this.frag = frag;
    }

    @Override
    public void onChanged(Object o) {
        MessageDetailsFrag fragment = (MessageDetailsFrag) frag;
        MessageGroup group = (MessageGroup) o;
        // A null group leaves the current title as it is.
        if (group != null) {
            String subject = null;
            final MobileMessage firstMessage = group.getFirstMessage();
            if (firstMessage != null) {
                subject = firstMessage.getSubject();
            }
            // Example: subject "Load update" with 3 messages gives "Load update (3)", and one
            // message gives the subject alone; with no first message a count of 3 gives "null
            // (3)".
            final String str = group.getMessageCount() > 1 ?
                    String.format(Locale.US, "%s (%d)", subject, group.getMessageCount()) :
                    subject;
            fragment.subjectTitle.setText(str);
        }
    }
}
