/*
 * Wraps each message of a group, in order, in a new MessageWrapper and returns the resulting list.
 */
package app.ui.listeners;

import model.MessageGroup;
import app.viewmodel.MessageWrapper;

import com.milafen.kmbapi.proxydata.MobileMessage;

import java.util.ArrayList;

import androidx.arch.core.util.Function;

/**
 * Maps a message group to message wrappers, the last one flagged.
 */
public final class MobileMessageMapper implements
        Function<Object, Object>
{
    @Override
    public Object apply(Object o)
    {
        final MessageGroup group = (MessageGroup) o;
        final ArrayList<MessageWrapper> messages = new ArrayList<>();
        for (final MobileMessage message : group.messages)
        {
            messages.add(new MessageWrapper(message));
        }
        // Only the last wrapper is flagged. The group must hold at least one message, since an
        // empty list makes this get(-1) throw IndexOutOfBoundsException.
        messages.get(messages.size() - 1).isUnread = true;

        return messages;
    }

}
