package app.eventlog;

import app.datastore.EventCallback;
import app.eld.EobrReader;
import app.eld.EventState;
import logging.Logger;
import app.state.SessionState;

/**
 * This class logs connection state changes and records disconnection
 * in the session state.
 */
public final class ConnectionStateMonitor {

    // For debugging
    public final String tag = ConnectionStateMonitor.class.getSimpleName();

    // Device whose connection state is watched.
    public EobrReader device;

    /**
     * Starts null, so the first callback always counts as a change.
     */
    public EobrReader.ConnectionState lastState;

    public final class ConnectionStateListener implements EventCallback {
        @Override
        public final void onDataReceived(EventState state) {

            // device must be set before the first callback, or this throws.
            EobrReader updatingDevice = device;
            EobrReader.ConnectionState newConnectionState = updatingDevice.connectionState;

            // Callbacks that repeat the same state do nothing.
            if (newConnectionState != lastState) {
                lastState = newConnectionState;

                Logger.log(tag, "newConnectionState is " + newConnectionState);

                Logger.log(tag, "*** Device connection " + updatingDevice.isOnlineState());

                // Record the disconnection flag in the session state.
                if (SessionState.getInstance().getTripCache().logRequestCreated && SessionState.getInstance().currentLog.getEldSettings().isEnabled())
                {
                    // The flag is set only while a log request exists and settings are enabled.
                    // Otherwise the change is still stored in lastState, and it is not looked at
                    // again until the state changes.
                    if (!updatingDevice.isOnlineState())
                    {
                        // The EOBR has become disconnected.
                        SessionState.getInstance().eobrDisconnected = true;
                    }
                    else
                    {
                        SessionState.getInstance().eobrDisconnected = false;
                    }
                }
            }
        }
    }
}
