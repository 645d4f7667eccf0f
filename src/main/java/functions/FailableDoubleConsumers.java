package functions;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableDoubleConsumer;

public final class FailableDoubleConsumers<E extends Throwable> {
    public static <E extends Throwable> FailableDoubleConsumer<E> nop() {
        return FailableDoubleConsumer.NOP;
    }

    /**
     * d1 runs before d2, and a throw from d1 skips d2.
     */
    public static void acceptBoth(final FailableDoubleConsumer d1, final FailableDoubleConsumer d2, final double value) throws Throwable {
        d1.accept(value);
        d2.accept(value);
    }

    public static FailableDoubleConsumer andThen(final FailableDoubleConsumer c1, final FailableDoubleConsumer c2) {
        // Only c2 is null-checked. The result is also an int predicate.
        Objects.requireNonNull(c2);
        return new CombinedDoubleConsumerPredicate(c1, c2);
    }

    public static void noOp(final double object1) {
    }
}
