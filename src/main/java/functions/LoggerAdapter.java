/*
 * One stateless object that serves as several functional interfaces at once. It is a consumer that
 * ignores its input, an int predicate and long operator whose results come from the
 * FailableIntPredicates and FailableLongUnaryOperators helpers, a logger line sink, and a
 * two-argument function. The combinators route back through those helper classes with this as the
 * left operand.
 */
package functions;

import org.apache.commons.lang3.function.FailableConsumer;
import org.apache.commons.lang3.function.FailableIntPredicate;
import org.apache.commons.lang3.function.FailableLongUnaryOperator;

import sdk.pendo.io.j5.b_2;
import sdk.pendo.io.network.interfaces.HttpLoggingInterceptor;
import sdk.pendo.io.network.interfaces.c_2;
import sdk.pendo.io.v7.g_2;

public final class LoggerAdapter implements FailableConsumer, FailableIntPredicate, FailableLongUnaryOperator,
        HttpLoggingInterceptor.Logger, b_2 {
    @Override
    public final void accept(Object o) {
        FailableConsumers.noOp(o);
    }

    @Override
    public final FailableIntPredicate and(FailableIntPredicate predicate) {
        return FailableIntPredicates.and(this, predicate);
    }

    @Override
    public final FailableConsumer andThen(FailableConsumer consumer) {
        return FailableConsumers.andThen(this, consumer);
    }

    @Override
    public final FailableLongUnaryOperator andThen(FailableLongUnaryOperator operator) {
        return FailableLongUnaryOperators.andThen(this, operator);
    }

    @Override
    public final Object apply(Object o, Object o1) {
        // The first argument must be a Boolean; anything else throws ClassCastException before
        // g_2.l is reached.
        return g_2.l((Boolean) o, o1);
    }

    @Override
    public final long applyAsLong(long value) {
        return FailableLongUnaryOperators.zeroValue(value);
    }

    @Override
    public final FailableLongUnaryOperator compose(FailableLongUnaryOperator operator) {
        return FailableLongUnaryOperators.compose(this, operator);
    }

    @Override
    public final void log(String s) {
        // Each log line is passed on unchanged to c_2.a.
        c_2.a(s);
    }

    @Override
    public final FailableIntPredicate negate() {
        return FailableIntPredicates.negate(this);
    }

    @Override
    public final FailableIntPredicate or(FailableIntPredicate predicate) {
        return FailableIntPredicates.or(this, predicate);
    }

    @Override
    public final boolean test(int value) {
        return FailableIntPredicates.falseTest(value);
    }
}
