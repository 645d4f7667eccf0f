package sdk.pendo.io.actions;

import sdk.pendo.io.functions.PendoConsumer;
import sdk.pendo.io.functions.PendoRunnable;
import sdk.pendo.io.tasks.TaskQueue;

/* Serves either as a flag consumer for a VisualInsertBase or as an action on a TaskQueue. */
public final class VisualInsertBaseCallback implements PendoConsumer, PendoRunnable {
    public final Object target;

    public VisualInsertBaseCallback(Object obj) {
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        // Needs a VisualInsertBase target, while run needs a TaskQueue.
        VisualInsertBase.handleBooleanUpdate((VisualInsertBase) this.target, (Boolean) obj);
    }

    @Override
    public final void run() {
        // Throws ClassCastException unless target is a TaskQueue.
        TaskQueue.execute((TaskQueue) this.target);
    }
}
