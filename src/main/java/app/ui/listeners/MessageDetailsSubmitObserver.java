package app.ui.listeners;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import app.functions.BiConsumerSupport;
import app.functions.DoublePredicateSupport;
import com.milafen.kmb.ConfirmClickListener;
import com.milafen.kmb.fragments.MessageDetailsFrag;
import com.milafen.kmbui.R;

import org.apache.commons.lang3.function.FailableBiConsumer;
import org.apache.commons.lang3.function.FailableDoublePredicate;

/**
 * Only onChanged treats frag as a MessageDetailsFrag. accept, test and the combinators cast frag
 * to other types, so each works only when frag really is that type.
 */
public final class MessageDetailsSubmitObserver implements Observer, FailableBiConsumer, FailableDoublePredicate {
    public final Object frag;

    public MessageDetailsSubmitObserver(Object frag) {
        this.frag = frag;
    }

    @Override
    public void onChanged(Object o) {
        MessageDetailsFrag fragment = (MessageDetailsFrag) frag;
        Boolean failedSubmit = (Boolean) o;
        // A null or false value means no failure, so no dialog is shown.
        if (failedSubmit == null || !failedSubmit) {
            return;
        }

        final Context context = fragment.getContext();
        // A detached fragment has no context. The dialog is then skipped, but the flag below is
        // still cleared.
        if (context != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.g(R.string.submit_message_failed_dialog_title);
            alert.b(R.string.msg_submit_message_failed);
            // Retry goes through ConfirmClickListener with code 1. OK has no listener and only
            // closes the dialog.
            alert.e(R.string.btn_retry, new ConfirmClickListener(fragment, 1));
            alert.c(R.string.btnok, null);
            alert.a().show();
        }

        // clear the failed-submit flag
        fragment.viewModel.submitFailed.h(false);
    }

    @Override
    public void accept(Object o, Object o1) {
        try {
            long longValue = (Long) o;
            int intValue = (Integer) o1;
            // o must be a Long and o1 an Integer. Object.wait requires the caller to hold frag's
            // monitor.
            frag.wait(longValue, intValue);
        } catch (Throwable thrown) {
            // Any throwable is rethrown unchanged, including checked ones, without being declared.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public FailableDoublePredicate and(FailableDoublePredicate predicate) {
        return DoublePredicateSupport.and(this, predicate);
    }

    @Override
    public FailableBiConsumer andThen(FailableBiConsumer consumer) {
        return BiConsumerSupport.andThen(this, consumer);
    }

    @Override
    public FailableDoublePredicate negate() {
        return DoublePredicateSupport.negate(this);
    }

    @Override
    public FailableDoublePredicate or(FailableDoublePredicate predicate) {
        return DoublePredicateSupport.or(this, predicate);
    }

    @Override
    public boolean test(double d) {
        return DoublePredicateSupport.test((FailableDoublePredicate) frag, d);
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
