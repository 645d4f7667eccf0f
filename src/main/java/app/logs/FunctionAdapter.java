/*
 * Adapts one object to two functional interfaces, with kind choosing which predicate test
 * delegates to.
 */
package app.logs;

import org.apache.commons.lang3.function.FailableIntToLongFunction;

import sdk.pendo.io.a_2;
import sdk.pendo.io.j5.i_2;
import sdk.pendo.io.v8.c_2;
import numbers.LongConversions;

public final class FunctionAdapter implements FailableIntToLongFunction, i_2 {
    public final int kind;

    public FunctionAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object fusedInput) {
        // Kind 2 casts the input to Boolean before delegating, so any other input type throws
        // ClassCastException; every other kind passes the input on as it is.
        switch(this.kind) {
            case 2:
                return a_2.e((Boolean)fusedInput);
            default:
                return c_2.b(fusedInput);
        }
    }

    @Override
    public final long applyAsLong(int allocCapacity) {
        return LongConversions.fromInt(allocCapacity);
    }
}
