/*
 * Every 30 minutes, asks TimeSyncManager to sync the clocks unless the EobrReader reports OFFLINE,
 * in which case it waits for the next run. Any exception is logged to both ErrorLogger and Logger,
 * and the completion message is logged either way.
 */
package com.milafen.kmbapi.Synchronization;

import app.eld.EobrReader;
import app.timesync.TimeSyncManager;

import com.milafen.kmbapi.controller.utility.ErrorLogger;

import org.joda.time.DateTime;

import logging.Logger;

public class TimingComplianceSynchronizer extends AbstractBaseSynchronizer {

    public TimingComplianceSynchronizer() {
        super();
        syncIntervalSeconds = 30*60;    // Default to 30 minutes
    }

    @Override
    public final void runSync(DateTime currentTime) {
        setLastSyncTime(currentTime);

            // The run time is already recorded, so a skipped or failed sync is not retried before
            // the interval ends.
            try {
                 //only sync if still connected. otherwise wait until next pass
                 if (EobrReader.getInstance().connectionState != EobrReader.ConnectionState.OFFLINE) {

                     //sync the clocks
                     TimeSyncManager.getInstance().performClockSync();
                 }
            } catch (Exception e) {
                ErrorLogger.logException(null, e);
                Logger.e("TimeSync", e, "Error in async time sync ");
            }

        ErrorLogger.logMessage("SynchronizationManager - Did Complete Syncing Clock", true);
    }
}
