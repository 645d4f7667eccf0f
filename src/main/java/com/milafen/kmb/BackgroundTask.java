/*
 * Runnable whose work is chosen by an integer type. Type 0 fills in an EldConfig's fields, type 1
 * opens a connectivity-check progress dialog and stores it on the task, and any other value runs a
 * SyncScheduler's due synchronizers. The payload must be of the class its type expects, or the
 * cast in run throws.
 */
package com.milafen.kmb;

import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbui.R;

import org.joda.time.DateTime;

import app.sync.Synchronizer;
import app.sync.SyncScheduler;
import app.timesync.DeviceTimeKeeper;

public final class BackgroundTask implements Runnable {
    public final int type;
    public final Object payload;

    public BackgroundTask(Object payload, int type) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                final EldConfig eldConfig = (EldConfig) payload;
                eldConfig.populateFields();
                break;
            case 1:
                final WifiSettingsSecondaryAuth.AuthUrlTask task = (WifiSettingsSecondaryAuth.AuthUrlTask) payload;
                String message = task.owner.getString(R.string.checking_connectivity);
                // The dialog is stored on the task object rather than returned.
                task.progressDialog = task.owner.createProgressDialog(message);
                break;
            default:
                SyncScheduler scheduler = (SyncScheduler) payload;
                for (Synchronizer current : scheduler.tasks) {
                    // The time is read anew for each synchronizer, so later ones see time spent by
                    // earlier ones. isAfter is strict: with a next sync time of 10:00:00 and now
                    // exactly 10:00:00, the task is skipped.
                    DateTime now = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime();
                    // Tasks that never ran run at once; others only once their next run time is reached
                    if (current.getLastSyncTime() == null || now.isAfter(current.getNextSyncTime())) {
                        // A failure in one synchronizer is logged, and the loop goes on with the
                        // rest.
                        try {
                            current.runSync(now);
                        } catch (Throwable e) {
                            ErrorLogger.logError(null, e);
                        }
                    }
                }
                break;
        }
    }
}
