/*
 * A stateless object that acts in three roles. It is a long operator whose value comes from
 * FailableLongUnaryOperators.identityValue, a command consumer for InsertGlobalCommandHandler.l,
 * and a Boolean predicate through g_2.h. Chaining goes back through FailableLongUnaryOperators.
 */
package functions;

import org.apache.commons.lang3.function.FailableLongUnaryOperator;

import sdk.pendo.io.actions.PendoCommand;
import sdk.pendo.io.actions.handlers.InsertGlobalCommandHandler;
import sdk.pendo.io.j5.e_2;
import sdk.pendo.io.v7.g_2;

public final class PendoLongOperatorAdapter implements FailableLongUnaryOperator, e_2, sdk.pendo.io.j5.i_2 {
    @Override
    public final void accept(Object o) {
        InsertGlobalCommandHandler.l((PendoCommand) o);
    }

    @Override
    public final FailableLongUnaryOperator andThen(FailableLongUnaryOperator operator) {
        return FailableLongUnaryOperators.andThen(this, operator);
    }

    @Override
    public final long applyAsLong(long value) {
        return FailableLongUnaryOperators.identityValue(value);
    }

    @Override
    public final FailableLongUnaryOperator compose(FailableLongUnaryOperator operator) {
        return FailableLongUnaryOperators.compose(this, operator);
    }

    @Override
    public final boolean test(Object o) {
        // The argument must be a Boolean, or the cast throws ClassCastException.
        return g_2.h((Boolean) o);
    }
}
