package sdk.pendo.io.actions;

import sdk.pendo.io.activities.InsertVisualActivity;
import sdk.pendo.io.functions.JsonPredicate;
import sdk.pendo.io.functions.PendoConsumer;

/* Serves either as a command consumer for an InsertVisualActivity or as a predicate for a VisualInsert. */
public final class CommandFilterConsumer implements JsonPredicate, PendoConsumer {
    public final Object target;

    public CommandFilterConsumer(Object obj) {
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        // Only valid when target is an InsertVisualActivity; any other target throws
        // ClassCastException here.
        InsertVisualActivity.handleCommand((InsertVisualActivity) this.target, (PendoCommand) obj);
    }

    @Override
    public final boolean test(Object obj) {
        // Only valid when target is a VisualInsert.
        return VisualInsert.shouldAccept((VisualInsert) this.target, (Long) obj);
    }
}
