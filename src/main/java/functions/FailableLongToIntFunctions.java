/*
 * Static helpers giving the library's no-op long-to-int function and a method that maps any long
 * to 0.
 */
package functions;

import org.apache.commons.lang3.function.FailableLongToIntFunction;

public final class FailableLongToIntFunctions<E extends Throwable> {
    public static <E extends Throwable> FailableLongToIntFunction<E> nop() {
        return FailableLongToIntFunction.NOP;
    }

    public static int zeroInt(final long object1) {
        return 0;
    }
}
