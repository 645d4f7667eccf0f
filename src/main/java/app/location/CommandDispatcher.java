package app.location;

import org.apache.commons.lang3.function.FailableBiPredicate;

import sdk.pendo.io.actions.PendoCommand;
import sdk.pendo.io.actions.VisualInsert;
import sdk.pendo.io.actions.handlers.InsertGlobalCommandHandler;

import functions.a0_2;

/**
 * Passes a value to the handler chosen by kind and delegates predicate calls to the target.
 */
public final class CommandDispatcher implements sdk.pendo.io.j5.e_2, FailableBiPredicate {

    public final Object target;

    public final int kind;

    public CommandDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {

        // Kind 2 goes to VisualInsert; every other kind, 0 included, takes the default branch. The
        // target must match the type for its kind or the cast throws ClassCastException.
        switch (this.kind) {
            case 2:
                VisualInsert.o((VisualInsert) this.target, (sdk.pendo.io.w8.b_2.c_2) obj);
                return;
            default:
                InsertGlobalCommandHandler.m((InsertGlobalCommandHandler) this.target, (PendoCommand) obj);
        }
    }

    @Override
    public final FailableBiPredicate and(final FailableBiPredicate predicate) {
        return a0_2.a(this, predicate);
    }

    @Override
    public final FailableBiPredicate negate() {
        return a0_2.b(this);
    }

    @Override
    public final FailableBiPredicate or(final FailableBiPredicate predicate) {
        return a0_2.c(this, predicate);
    }

    @Override
    public final boolean test(final Object object, final Object object2) {
        // Independent of kind: target must be a FailableBiPredicate for test to work.
        return a0_2.e((FailableBiPredicate) this.target, object, object2);
    }
}
