package com.androidplot;

import com.milafen.kmb.RodsEntryBase;

/**
 * A screen action posted to the UI thread (an R8 lambda group of the app). Kind 2: the duty screen
 * shows its pending notices once after start (RodsEntryBase).
 */
public final class a_2 implements Runnable {
    public final Object target;
    public final int kind;

    public a_2(Object target, int kind) {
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
