package app.location;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import org.apache.commons.lang3.function.FailableBiPredicate;

/**
 * Passes a value to the handler chosen by kind and delegates predicate calls to the target.
 */
public final class CommandDispatcher implements OnSuccessListener, FailableBiPredicate {

    public final Object target;

    public final int kind;

    public CommandDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onSuccess(Object obj) {

        // Every kind (OneTimeLocationProvider passes 0) hands the location to the provider's
        // listener. The target must be a OneTimeLocationProvider or the cast throws
        // ClassCastException.
        switch (this.kind) {
            default:
                ((OneTimeLocationProvider) this.target).listener.onLocation((Location) obj);
        }
    }

    @Override
    public final FailableBiPredicate and(final FailableBiPredicate predicate) {
        return FailableBiPredicate.super.and(predicate);
    }

    @Override
    public final FailableBiPredicate negate() {
        return FailableBiPredicate.super.negate();
    }

    @Override
    public final FailableBiPredicate or(final FailableBiPredicate predicate) {
        return FailableBiPredicate.super.or(predicate);
    }

    @Override
    public final boolean test(final Object object, final Object object2) throws Throwable {
        // Independent of kind: target must be a FailableBiPredicate for test to work.
        return ((FailableBiPredicate) this.target).test(object, object2);
    }
}
