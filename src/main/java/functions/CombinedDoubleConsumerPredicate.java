/*
 * Joins two objects either as a double consumer that feeds both in order or as an int predicate
 * that needs both to pass. The fields are Object and are cast only when a method runs, so each
 * must implement the interface of the method being called.
 */
package functions;

import org.apache.commons.lang3.function.FailableDoubleConsumer;
import org.apache.commons.lang3.function.FailableIntPredicate;

public final class CombinedDoubleConsumerPredicate implements FailableDoubleConsumer, FailableIntPredicate {
    public final Object first;
    public final Object second;

    public CombinedDoubleConsumerPredicate(final Object first, final Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void accept(final double value) throws Throwable {
        // Example: with 2.5, first receives 2.5 and then second receives 2.5.
        FailableDoubleConsumers.acceptBoth((FailableDoubleConsumer) first, (FailableDoubleConsumer) second, value);
    }

    @Override
    public final FailableIntPredicate or(final FailableIntPredicate failableIntPredicate1) {
        return FailableIntPredicate.super.or(failableIntPredicate1);
    }

    @Override
    public final FailableDoubleConsumer andThen(final FailableDoubleConsumer failableDoubleConsumer1) {
        return FailableDoubleConsumers.andThen(this, failableDoubleConsumer1);
    }

    @Override
    public final FailableIntPredicate and(final FailableIntPredicate failableIntPredicate1) {
        return FailableIntPredicate.super.and(failableIntPredicate1);
    }

    @Override
    public final FailableIntPredicate negate() {
        return FailableIntPredicate.super.negate();
    }

    @Override
    public final boolean test(final int value) throws Throwable {
        // Short-circuits: if first rejects 7, second is never tested.
        return ((FailableIntPredicate) first).test(value) && ((FailableIntPredicate) second).test(value);
    }
}
