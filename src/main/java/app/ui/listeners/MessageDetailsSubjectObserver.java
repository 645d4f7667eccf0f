package app.ui.listeners;

import androidx.lifecycle.Observer;

import app.functions.PredicateSupport;
import app.messages.MessageGroup;
import com.milafen.kmb.fragments.MessageDetailsFrag;
import com.milafen.kmbapi.proxydata.MobileMessage;

import java.lang.reflect.Type;
import java.util.Locale;

import org.apache.commons.lang3.function.FailablePredicate;
import org.apache.commons.lang3.reflect.TypeUtils;
import org.apache.commons.lang3.reflect.Typed;

import sdk.pendo.io.models.SessionData;

/**
 * Only onChanged uses frag as a MessageDetailsFrag. accept, getType and test cast frag to other
 * types and work only for a matching frag.
 */
public final class MessageDetailsSubjectObserver implements Observer, FailablePredicate, Typed, sdk.pendo.io.j5.e_2 {
    public final Object frag;

    public MessageDetailsSubjectObserver(Object frag) {
        this.frag = frag;
    }

    @Override
    public void onChanged(Object o) {
        MessageDetailsFrag fragment = (MessageDetailsFrag) frag;
        MessageGroup group = (MessageGroup) o;
        // A null group leaves the current title unchanged.
        if (group != null) {
            String subject = null;
            final MobileMessage firstMessage = group.getFirstMessage();
            if (firstMessage != null) {
                // Without a first message the subject stays null.
                subject = firstMessage.getSubject();
            }
            // The count is appended only for more than one message. For example, "Hello" with 3
            // messages becomes "Hello (3)". Locale.US keeps the digits ASCII.
            final String str = group.getMessageCount() > 1 ?
                    String.format(Locale.US, "%s (%d)", subject, group.getMessageCount()) :
                    subject;
            fragment.subjectTitle.setText(str);
        }
    }

    @Override
    public void accept(Object o) {
        sdk.pendo.io.a_2.f((SessionData) frag, (Boolean) o);
    }

    @Override
    public FailablePredicate and(FailablePredicate predicate) {
        return PredicateSupport.and(this, predicate);
    }

    @Override
    public Type getType() {
        return TypeUtils.a((Type) frag);
    }

    @Override
    public FailablePredicate negate() {
        return PredicateSupport.negate(this);
    }

    @Override
    public FailablePredicate or(FailablePredicate predicate) {
        return PredicateSupport.or(this, predicate);
    }

    @Override
    public boolean test(Object o) {
        return PredicateSupport.test((FailablePredicate) frag, o);
    }
}
