/*
 * Static helpers giving the library's no-op double function and a method that returns null for any
 * input.
 */
package functions;

import org.apache.commons.lang3.function.FailableDoubleFunction;

public final class FailableDoubleFunctions<R, E extends Throwable> {
    public static <R, E extends Throwable> FailableDoubleFunction<R, E> nop() {
        return FailableDoubleFunction.NOP;
    }

    public static Object nullResult(final double object1) {
        return (Object) null;
    }
}
