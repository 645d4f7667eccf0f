/*
 * Once a day, downloads units through UnitDownloader; a failure goes to its HandleException, and
 * the completion message is still logged.
 */
package com.milafen.kmbapi.Synchronization;

import app.eld.mandate.UnitDownloader;

import com.milafen.kmbapi.controller.utility.ErrorLogger;

import org.joda.time.DateTime;

public class UnitSynchronizer extends AbstractBaseSynchronizer {

    public UnitSynchronizer() {
        super();
        syncIntervalSeconds = 24*60*60;    // Default to 24 hours
    }

    @Override
    public final void runSync(DateTime currentTime) {
        // Recorded before downloading, so a failed download waits a full 24 hours for the next
        // try.
        setLastSyncTime(currentTime);

        // Download the units
        UnitDownloader unitDownloader = new UnitDownloader();
        try {
            unitDownloader.downloadUnits();
        }catch(Exception e){
            unitDownloader.HandleException(e);
        }

        ErrorLogger.logMessage("SynchronizationManager - Did Complete Syncing Units", true);
    }
}
