/*
 * Once a day, runs EncompassUserSync.syncUsers and logs completion; an exception from syncUsers
 * leaves runSync without the log, though the run time is already recorded.
 */
package com.milafen.kmbapi.Synchronization;

import app.eld.mandate.EncompassUserSync;

import com.milafen.kmbapi.controller.utility.ErrorLogger;

import org.joda.time.DateTime;

public class MobileMessageEncompassUserSynchronizer extends AbstractBaseSynchronizer {

    public MobileMessageEncompassUserSynchronizer() {
        super();
        syncIntervalSeconds = 24*60*60;    // Default to 24 hours
    }

    @Override
    public final void runSync(DateTime currentTime) {
        setLastSyncTime(currentTime);
        new EncompassUserSync().syncUsers();
        ErrorLogger.logMessage("SynchronizationManager - Did Complete Syncing Mobile Messages Users", true);
    }
}
