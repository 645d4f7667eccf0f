/*
 * Handles system broadcasts: a device clock change is reported to TimeSyncManager, while date
 * changes and low storage are only logged.
 */
package com.milafen.kmb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.timesync.TimeSyncManager;
import com.milafen.kmbapi.controller.utility.ErrorLogger;

public final class TimeChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, final Intent intent) {
        try {
            // Actions other than these three are ignored.
            if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                TimeSyncManager.getInstance().reportDeviceClockChange();
            }
            else if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                ErrorLogger.logMessage("Device Clock Date change detected.", false);
            }
            else if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(intent.getAction())) {
                ErrorLogger.logMessage("Device Storage Low detected.", false);
            }
        }
        catch(Throwable t) {
            // Any Throwable raised while handling is logged and printed, not rethrown, so it does
            // not escape onReceive.
            ErrorLogger.logException(null, t);
            t.printStackTrace();
        }
    }
}
