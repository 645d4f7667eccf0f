/*
 * Wraps a mobile message with a mutable unread flag, which starts as the inverse of the message's
 * read state.
 */
package app.viewmodel;

import com.milafen.kmbapi.proxydata.MobileMessage;

public final class MessageWrapper {

    public final MobileMessage message;

    public boolean isUnread;

    public MessageWrapper(MobileMessage message) {
        this.message = message;
        isUnread = !message.isRead();
    }
}
