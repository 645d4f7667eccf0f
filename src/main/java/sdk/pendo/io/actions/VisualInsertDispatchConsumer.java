/*
 * One consumer class whose type field chooses, on each accept, which of two static handlers gets
 * the stored target and the consumed value.
 */
package sdk.pendo.io.actions;

import sdk.pendo.io.activities.InsertVisualActivity;
import sdk.pendo.io.functions.PendoConsumer;

public final class VisualInsertDispatchConsumer implements PendoConsumer {
    public final int type;
    public final Object target;

    /**
     * The target must match the class the type selects, or the cast in accept throws
     * ClassCastException; type 0 with an InsertVisualActivity fails, for example.
     */
    public VisualInsertDispatchConsumer(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.type;
        Object obj2 = this.target;
        // type 0 dispatches a command to a VisualInsertBase, anything else a flag to an InsertVisualActivity
        switch (i) {
            case 0:
                VisualInsertBase.handleCommand((VisualInsertBase) obj2, (PendoCommand) obj);
                break;
            default:
                InsertVisualActivity.handleBooleanUpdate((InsertVisualActivity) obj2, (Boolean) obj);
                break;
        }
    }
}
