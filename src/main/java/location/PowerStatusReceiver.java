/*
 * Reacts to power broadcasts by recording the charging state on the shared tracker, then starting
 * or stopping its location updates.
 */
package location;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milafen.kmbapi.controller.utility.ViewUtils;
import logging.Logger;

public final class PowerStatusReceiver extends BroadcastReceiver {

    public final LocationTracker tracker;

    public PowerStatusReceiver(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @SuppressLint("LongLogTag")
    @Override
    public final void onReceive(Context context, Intent intent) {

        // The flag is stored before branching because startLocationUpdates2 reads deviceCharging
        // itself before it starts the provider.
        tracker.deviceCharging = ViewUtils.isDeviceCharging(context);

        Logger.debug("DisconnectFromELDLocationManager", "@onReceive powerStatusReceiver isDeviceCharging= " + tracker.deviceCharging);
        if (tracker.deviceCharging) {
            // Updates start only while the ELD is offline and the controller holds no period;
            // tracker.connection must be set before a broadcast arrives.
            if (!tracker.connection.isOnlineState() && (tracker.eventRecorder.loadPeriod() == null)) {
                tracker.startLocationUpdates2();
            }
        } else {
            tracker.stopLocationUpdates2();
        }
    }
}
