/*
 * Composes two long operators so that first runs and its result feeds second. andThen and compose
 * fall back to the interface defaults, wrapping this pair.
 */
package functions;

import org.apache.commons.lang3.function.FailableLongUnaryOperator;

public final class LongUnaryOperatorPairA implements FailableLongUnaryOperator {
    public final FailableLongUnaryOperator first;
    public final FailableLongUnaryOperator second;

    public LongUnaryOperatorPairA(final FailableLongUnaryOperator first, final FailableLongUnaryOperator second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final FailableLongUnaryOperator andThen(final FailableLongUnaryOperator failableLongUnaryOperator1) {
        return FailableLongUnaryOperator.super.andThen(failableLongUnaryOperator1);
    }

    @Override
    public final long applyAsLong(final long value) throws Throwable {
        // Example: with first adding 1 and second doubling, 3 becomes 4 and then 8. A throw from
        // first stops second.
        return second.applyAsLong(first.applyAsLong(value));
    }

    @Override
    public final FailableLongUnaryOperator compose(final FailableLongUnaryOperator failableLongUnaryOperator1) {
        return FailableLongUnaryOperator.super.compose(failableLongUnaryOperator1);
    }
}
