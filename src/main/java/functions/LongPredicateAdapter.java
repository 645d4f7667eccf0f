/*
 * Holds no state apart from kind. It acts as a long predicate that rejects every value, as a
 * two-argument long function answered by FailableToLongBiFunctions.zeroLong, and as a command
 * consumer whose target is picked by kind.
 */
package functions;

import org.apache.commons.lang3.function.FailableLongPredicate;
import org.apache.commons.lang3.function.FailableToLongBiFunction;

import sdk.pendo.io.actions.InsertCommandDispatcher;
import sdk.pendo.io.actions.PendoCommand;
import sdk.pendo.io.actions.handlers.InsertGlobalCommandHandler;
import sdk.pendo.io.j5.e_2;

public final class LongPredicateAdapter implements FailableLongPredicate, FailableToLongBiFunction, e_2 {
    // selects which command handler accept() forwards to
    public final int kind;

    public LongPredicateAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object o) {
        // Kind 2 goes to InsertCommandDispatcher.b, and every other kind, including 0 and
        // negatives, goes to InsertGlobalCommandHandler.e. The argument must be the SDK command
        // type or the cast throws.
        switch (kind) {
            case 2:
                InsertCommandDispatcher.b((PendoCommand) o);
                return;
            default:
                InsertGlobalCommandHandler.e((PendoCommand) o);
                return;
        }
    }

    @Override
    public final FailableLongPredicate and(FailableLongPredicate predicate) {
        return FailableLongPredicates.and(this, predicate);
    }

    @Override
    public final long applyAsLong(Object o, Object o1) {
        return FailableToLongBiFunctions.zeroLong(o, o1);
    }

    @Override
    public final FailableLongPredicate negate() {
        return FailableLongPredicates.negate(this);
    }

    @Override
    public final FailableLongPredicate or(FailableLongPredicate predicate) {
        // Because test is always false here, or(this, p) answers whatever p answers.
        return FailableLongPredicates.or(this, predicate);
    }

    @Override
    public final boolean test(long value) {
        return FailableLongPredicates.falseTest(value);
    }
}
