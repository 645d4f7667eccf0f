/*
 * Every 15 minutes, syncs mobile messages only when the session passes the idle checks below, then
 * logs completion.
 */
package com.milafen.kmbapi.Synchronization;

import app.eld.mandate.MobileMessageSyncer;
import app.logs.LogSession;
import app.state.Flags;
import app.state.SessionState;

import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;

import org.joda.time.DateTime;

public class MobileMessageSynchronizer extends AbstractBaseSynchronizer {

    public MobileMessageSynchronizer() {
        super();
        syncIntervalSeconds = 15*60;    // Default to 15 minutes

    }

    @Override
    public final void runSync(DateTime currentTime) {
        setLastSyncTime(currentTime);

        // Starts true, so with no current user no sync runs.
        boolean bApplicationSleeping = true;
        LogSession athenaUser = SessionState.getInstance().getCurrentUser();
        if (athenaUser != null) {
            EmployeeLog athenaEmployeeLog = SessionState.getInstance().currentLog;

            if (athenaEmployeeLog != null) {
                Flags flags = athenaUser.clock;
                boolean anyFlagSet = flags.busy || flags.active || flags.pending;
                boolean currentEventActive = athenaEmployeeLog.isCurrentEventActive();
                // With a current log, the sync is skipped while any clock flag is set or the
                // current event is active.
                bApplicationSleeping = anyFlagSet || currentEventActive;
            } else {
                // A user with no current log counts as idle, so the sync runs.
                bApplicationSleeping = false;
            }
        }

        if (!bApplicationSleeping) {
                new MobileMessageSyncer().syncMobileMessages();
        }

        ErrorLogger.logMessage("SynchronizationManager - Did Complete Syncing Mobile Messages", true);
    }
}
