package com.milafen.kmb;

/**
 * A screen action posted to the UI thread; kind selects the action. Kind 2: the duty screen
 * shows its pending notices once after start (RodsEntryBase).
 */
public final class PendingAlertsTask implements Runnable {
    public final Object target;
    public final int kind;

    public PendingAlertsTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            ((RodsEntryBase) target).showPendingAlerts();
        }
    }
}
