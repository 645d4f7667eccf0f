/*
 * Owns the realtime processes and routes ELD connection changes to them. The constructor builds
 * four processes, gives positioning and engine sync their minute thresholds from app settings,
 * calls init on each, and registers a listener on the EobrReader. The listener compares each
 * reported connection state with the last one. When the online flag flips, it calls onEobrConnect
 * (followed by onLogin if a log is current) or onLogout on the connection-aware processes.
 * processRunner calls post on every process in list order, and getInstance creates the single
 * shared manager on first use.
 */
package realtime;

import app.datastore.EventCallback;
import app.eld.EobrReader;
import app.eld.EventState;
import app.recovery.EobrConnectionAwareRealtimeProcess;
import app.recovery.RealtimeProcess;
import app.state.SessionState;
import app.state.SettingsGroup;

import client.api.internal.AppSettingsLoader;

import diagnostics.DiagnosticRealtimeProcess;

import logging.Logger;

import java.util.Iterator;
import java.util.LinkedList;

public final class RealtimeManager {
    public static RealtimeManager instance;
    /**
     * Last connection state and online flag seen. Both are seeded in the constructor before the
     * listener is added, so the first callback compares against real values.
     */
    public EobrReader.ConnectionState connectionState;
    public boolean eobrConnected = false;
    public final EobrReader eobrManager = EobrReader.getInstance();
    public final String logTag = RealtimeManager.class.getSimpleName();
    /**
     * Calls post on each process in list order; this class only builds the runner.
     */
    public final Runnable processRunner;
    public final LinkedList<RealtimeProcess> realtimeProcesses;

    public final class ConnectionListener implements EventCallback {
        @Override
        public final void onDataReceived(EventState eventState) {
            EobrReader.ConnectionState connectionState = RealtimeManager.this.eobrManager.connectionState;
            // Callbacks that report an unchanged connection state are ignored.
            if (connectionState != RealtimeManager.this.connectionState) {
                RealtimeManager.this.connectionState = connectionState;
                Logger.debug(RealtimeManager.this.logTag, "newConnectionState is " + connectionState);
                boolean isOnlineState = RealtimeManager.this.eobrManager.isOnlineState();
                Logger.debug(RealtimeManager.this.logTag, "*** Device connection " + RealtimeManager.this.eobrManager.isOnlineState());
                // A state change that keeps the same online flag only updates connectionState.
                if (isOnlineState != RealtimeManager.this.eobrConnected) {
                    RealtimeManager.this.eobrConnected = isOnlineState;
                    if (isOnlineState) {
                        Logger.debug(RealtimeManager.this.logTag, "*** Running .onEobrConnect() for all EobrConnectionAwareRealtimeProcess.");
                        for (RealtimeProcess realtimeProcess : RealtimeManager.this.realtimeProcesses) {
                            if (realtimeProcess instanceof EobrConnectionAwareRealtimeProcess) {
                                ((EobrConnectionAwareRealtimeProcess) realtimeProcess).onEobrConnect();
                                // a driver logged in before the link (or its drop) is logged in again
                                if (SessionState.getInstance().currentLog != null) {
                                    ((EobrConnectionAwareRealtimeProcess) realtimeProcess).onLogin();
                                }
                            }
                        }
                        return;
                    }
                    Logger.debug(RealtimeManager.this.logTag, "*** Running .onEobrDisconnect() for all EobrConnectionAwareRealtimeProcess.");
                    // Going offline treats every connection-aware process as logged out.
                    for (RealtimeProcess realtimeProcess : RealtimeManager.this.realtimeProcesses) {
                        if (realtimeProcess instanceof EobrConnectionAwareRealtimeProcess) {
                            ((EobrConnectionAwareRealtimeProcess) realtimeProcess).onLogout();
                        }
                    }
                }
            }
        }
    }

    public RealtimeManager() {
        this.processRunner = new Runnable() {
            @Override
            public final void run() {
                Logger.info("RealtimeManager", "Running realtime process");
                for (RealtimeProcess realtimeProcess : RealtimeManager.this.realtimeProcesses) {
                    realtimeProcess.post();
                }
            }
        };
        this.connectionState = this.eobrManager.connectionState;
        this.eobrConnected = this.eobrManager.isOnlineState();
        this.eobrManager.addListener(new ConnectionListener());
        // Thresholds in minutes; defaults apply when no settings are available.
        AppSettingsLoader profile = SessionState.getInstance().getAppSettings();
        // Positioning takes the setting's minimum and engine sync its maximum; without settings,
        // they default to 60 and 30 minutes.
        int positioningMinutes = profile.hasSettings() ? ((SettingsGroup) profile.settings).malfunctionTime.minimum.intValue() : 60;
        AppSettingsLoader profile2 = SessionState.getInstance().getAppSettings();
        int engineSyncMinutes = profile2.hasSettings() ? ((SettingsGroup) profile2.settings).malfunctionTime.maximum.intValue() : 30;
        // List order is the order of the init and post calls.
        this.realtimeProcesses = new LinkedList<>();
        this.realtimeProcesses.add(new PositionMalfunctionProcess(positioningMinutes));
        this.realtimeProcesses.add(new EngineSyncRealtimeProcess(engineSyncMinutes));
        this.realtimeProcesses.add(new DiagnosticRealtimeProcess());
        this.realtimeProcesses.add(new PowerMalfunctionProcess());
        // init runs on each process only after all four are in the list.
        Iterator<RealtimeProcess> it = this.realtimeProcesses.iterator();
        while (it.hasNext()) {
            it.next().init();
        }
    }

    public static synchronized RealtimeManager getInstance() {
        RealtimeManager realtimeManager;
        // Creation happens inside the class lock, so concurrent first callers get the same
        // instance.
        synchronized (RealtimeManager.class) {
            if (instance == null) {
                instance = new RealtimeManager();
            }
            realtimeManager = instance;
        }
        return realtimeManager;
    }
}
