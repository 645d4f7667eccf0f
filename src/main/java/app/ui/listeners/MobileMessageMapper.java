package app.ui.listeners;

import app.model.MessageGroup;
import app.viewmodel.MessageWrapper;

import com.milafen.kmbapi.proxydata.MobileMessage;

import java.util.ArrayList;

import mapping.MapFunction;

import org.apache.commons.lang3.function.FailableBiConsumer;
import org.apache.commons.lang3.function.FailableLongPredicate;
import org.apache.commons.lang3.function.FailableToLongFunction;

import sdk.pendo.io.actions.PendoCommand;
import sdk.pendo.io.actions.handlers.InsertGlobalCommandHandler;

/**
 * Maps a message group to message wrappers, the last one flagged; also serves as
 * Apache Commons function objects and as a Pendo callback.
 */
public final class MobileMessageMapper implements
        MapFunction,
        FailableBiConsumer,
        FailableLongPredicate,
        FailableToLongFunction,
        sdk.pendo.io.j5.e_2
{
    @Override
    public Object apply(Object o)
    {
        // Wraps each message of the group in order; for example, three messages give three
        // wrappers with only the third flagged unread.
        final MessageGroup group = (MessageGroup) o;
        final ArrayList<MessageWrapper> messages = new ArrayList<>();
        for (final MobileMessage message : group.messages)
        {
            messages.add(new MessageWrapper(message));
        }
        // An empty group makes this get(-1), which throws IndexOutOfBoundsException, so groups
        // must hold at least one message.
        messages.get(messages.size() - 1).isUnread = true;

        return messages;
    }

    @Override
    public void accept(Object t, Object argument)
    {
        // The two-argument accept belongs to FailableBiConsumer; the one-argument overload below
        // serves the e_2 callback.
        z7.t_2.c(t, argument);
    }

    @Override
    public FailableLongPredicate and(FailableLongPredicate after)
    {
        return z7.b1_2.a(this, after);
    }

    @Override
    public FailableBiConsumer andThen(FailableBiConsumer after)
    {
        return z7.t_2.a(this, after);
    }

    @Override
    public long applyAsLong(Object value)
    {
        return z7.u1_2.a(value);
    }

    @Override
    public FailableLongPredicate negate()
    {
        return z7.b1_2.b(this);
    }

    @Override
    public FailableLongPredicate or(FailableLongPredicate other)
    {
        return z7.b1_2.c(this, other);
    }

    @Override
    public boolean test(long value)
    {
        return z7.b1_2.i(value);
    }

    @Override
    public void accept(Object c)
    {
        InsertGlobalCommandHandler.j((PendoCommand) c);
    }

}
