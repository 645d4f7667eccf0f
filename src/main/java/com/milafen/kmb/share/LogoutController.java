package com.milafen.kmb.share;

import android.os.AsyncTask;

import app.sync.SyncScheduler;
import app.sync.Synchronizer;
import app.timesync.DeviceTimeKeeper;

/**
 * Logout support of the Logout screen. Its executor pushes what is still pending to the server
 * before the logs are certified and the driver leaves (also before a rules sync).
 */
public final class LogoutController {

    /** Runs every registered synchronizer once now, off the UI thread. */
    public static final class LogoutExecutor extends AsyncTask<Void, Void, Void> {

        public final void execute() {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected final Void doInBackground(Void... params) {
            for (Synchronizer synchronizer : SyncScheduler.getInstance().tasks) {
                synchronizer.runSync(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime());
            }
            return null;
        }
    }
}
