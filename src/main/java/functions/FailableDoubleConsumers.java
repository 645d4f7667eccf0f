/*
 * Static helpers for failable double consumers: a no-op consumer, feeding one value to two
 * consumers, and chaining.
 */
package functions;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableDoubleConsumer;

public final class FailableDoubleConsumers<E extends Throwable> {
    public static <E extends Throwable> FailableDoubleConsumer<E> nop() {
        return FailableDoubleConsumer.NOP;
    }

    /**
     * consumer1 runs before consumer2, and a throw from consumer1 skips consumer2.
     */
    public static void acceptBoth(final FailableDoubleConsumer consumer1, final FailableDoubleConsumer consumer2, final double value) throws Throwable {
        consumer1.accept(value);
        consumer2.accept(value);
    }

    /**
     * Chains through CombinedDoubleConsumerPredicate, whose accept calls acceptBoth, so c1 and
     * then c2 receive each value. A null c2 fails at once.
     */
    public static FailableDoubleConsumer andThen(final FailableDoubleConsumer c1, final FailableDoubleConsumer c2) {
        Objects.requireNonNull(c2);
        return new CombinedDoubleConsumerPredicate(c1, c2);
    }

    public static void noOp(final double object1) {
    }
}
