/*
 * Static helpers giving the library's no-op long-to-double function and a method that maps any
 * long to 0.0.
 */
package functions;

import org.apache.commons.lang3.function.FailableLongToDoubleFunction;

public final class FailableLongToDoubleFunctions<E extends Throwable> {
    public static <E extends Throwable> FailableLongToDoubleFunction<E> nop() {
        return FailableLongToDoubleFunction.NOP;
    }

    public static double zeroDouble(final long object1) {
        return 0.0;
    }
}
