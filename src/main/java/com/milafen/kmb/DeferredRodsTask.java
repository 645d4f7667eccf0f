package com.milafen.kmb;

import android.content.Intent;
import android.os.AsyncTask;

public final class DeferredRodsTask implements Runnable {
    public final int SETUP_AND_STAND_WITH_DIALOG;
    public final RodsEntryBase entry;

    @Override
    public void run() {
        // Mode 0 starts an EobrDiagnosticsTask (it schedules the next update); any other value reopens RodsEntry.
        switch (SETUP_AND_STAND_WITH_DIALOG) {
            case 0:
                // The thread-pool executor lets this load run alongside other tasks instead of
                // waiting behind AsyncTask's default serial queue.
                entry.new EobrDiagnosticsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                break;
            default:
                // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing
                // RodsEntry are closed rather than stacking a new copy.
                entry.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
        }
    }

    public DeferredRodsTask(RodsEntryBase rodsEntryBase, int i) {
        this.SETUP_AND_STAND_WITH_DIALOG = i;
        this.entry = rodsEntryBase;
    }
}
