/*
 * Static helpers for failable consumers: a no-op consumer, running two consumers on one value, and
 * chaining them.
 */
package functions;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableConsumer;

public final class FailableConsumers<T, E extends Throwable> {
    public static <T, E extends Throwable> FailableConsumer<T, E> nop() {
        return FailableConsumer.NOP;
    }

    /**
     * consumer1 runs first; if it throws, consumer2 never sees the value.
     */
    public static void acceptBoth(final FailableConsumer consumer1, final FailableConsumer consumer2, final Object value) throws Throwable {
        consumer1.accept(value);
        consumer2.accept(value);
    }

    /**
     * A null consumer2 throws here rather than when the chain runs.
     */
    public static FailableConsumer andThen(final FailableConsumer consumer1, final FailableConsumer consumer2) {
        Objects.requireNonNull(consumer2);
        return consumer1.andThen(consumer2);
    }

    public static void noOp(final Object object1) {
    }
}
