/*
 * Timer task that, on each run, posts StartupRunnable kind 2 to the WifiSettings UI thread,
 * because Timer runs its tasks on a background thread.
 */
package com.milafen.kmb;

import java.util.TimerTask;

public final class WifiRefreshTask extends TimerTask {
    public final WifiSettings settings;

    public WifiRefreshTask(WifiSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void run() {
        settings.runOnUiThread(new StartupRunnable(settings, 2));
    }
}
