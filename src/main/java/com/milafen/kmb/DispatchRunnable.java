/*
 * Runnable that holds a target and a kind, so one class covers three deferred actions: finishing a
 * RodsBorder, opening TripInfo from a RodsEntryBase, or, for a HistoryReadThread, prompting for
 * trip info on the activity that owns its controller's listener.
 */
package com.milafen.kmb;

import android.content.Intent;

import app.history.HistoryReadThread;
import app.datastore.TripListener;

// Runs one of several actions, chosen by kind.
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        // A kind other than 0, 1 or 2 matches no case, so nothing runs.
        switch (this.kind) {
            case 0:
                ((RodsBorder) this.target).finish();
                return;
            case 1:
                RodsEntryBase rodsEntryBase = (RodsEntryBase) this.target;
                // tripInfoShown is reset before TripInfo is launched, and TripInfo receives both
                // boolean extras, keyed by string resources, set to true.
                rodsEntryBase.tripInfoShown = false;
                Intent intent = new Intent(rodsEntryBase, TripInfo.class);
                intent.putExtra(rodsEntryBase.getString(com.milafen.kmbui.R.string.extra_isloginprocess), true);
                intent.putExtra(rodsEntryBase.getString(com.milafen.kmbui.R.string.extra_userhasdownloadedlogs), true);
                rodsEntryBase.startActivity(intent);
                return;
            case 2:
                TripListener tripListener = ((HistoryReadThread) this.target).eobrController.owner;
                // With no listener nothing happens. A non-null listener must be a
                // NoopTripListener, and activity is its enclosing RodsEntryBase.
                if (tripListener != null) {
                    RodsEntryBase owner = ((RodsEntryBase.NoopTripListener) tripListener).activity;
                    // The trip info prompt comes first, then the duty status refresh, which is
                    // passed false.
                    owner.promptTripInfoDialog();
                    owner.refreshDutyStatus(false);
                    return;
                }
                return;
        }
    }

    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
