/*
 * Watches a device's connection state and, after a reconnect, checks whether the device reported a
 * reset. Each callback compares the device's current state with lastState and acts only on a
 * change. Going offline sets hasDisconnected. A later online state clears that flag and, if a log
 * request exists, may read records of event type 5 since the device's event reference time. A
 * result with code 0 and a payload whose sourceType is above zero sets eobrResetDetected in the
 * session state.
 */
package app.eventlog;

import app.rules.EventCode;

import app.datastore.EventCallback;
import app.eld.EobrReader;
import app.eld.EventState;
import logging.Logger;
import app.state.SessionState;

public final class ConnectionStateWatcher {

    // For debugging
    public final String tag = ConnectionStateWatcher.class.getSimpleName();

    // Device whose connection state is watched.
    public EobrReader device;

    public EobrReader.ConnectionState lastState;

    // Indicates whether the EOBR has reported disconnection before.
    public boolean hasDisconnected;

    public final class ConnectionStateListener implements EventCallback {

        @Override
        public final void onDataReceived(EventState state) {

            EobrReader updatingDevice = device;
            EobrReader.ConnectionState newConnectionState = updatingDevice.connectionState;

            if (newConnectionState != lastState) {

                Logger.log(tag, "ConnectionState: " + lastState);
                Logger.log(tag, "NewConnectionState: " + newConnectionState);

                lastState = newConnectionState;

                if (!updatingDevice.isOnlineState()) {
                    hasDisconnected = true;
                    Logger.log(tag, "hasDisconnection");
                }

                // Testing Reset Event
                if (SessionState.getInstance().getTripCache().logRequestCreated) {
                    if (updatingDevice.isOnlineState() && hasDisconnected) {
                        Logger.log(tag, "Checking for reset event");
                        // The flag is cleared before the early return below, so one reconnect
                        // triggers at most one reset check.
                        hasDisconnected = false;
                        // Skips the check when reset checking is neither enabled nor supported, or
                        // when a reset has already been recorded.
                        if (!(SessionState.getInstance().isResetCheckEnabled() || SessionState.getInstance().isResetCheckSupported()) ||
                                SessionState.getInstance().eobrResetDetected) {
                            return;
                        }
                        boolean hasResetEvent = false;
                        long lastSyncTime = updatingDevice.getEventRefTime();
                        // A reference time of zero or below means no records are read, so no reset
                        // is flagged for this reconnect.
                        if (lastSyncTime > 0) {
                            QueryResult<DutyEvent> result =
                                    EobrReader.readRecords(
                                            lastSyncTime, new EventCode(5));

                            hasResetEvent = result.code == 0 &&
                                    (result.payload != null) &&
                                    result.payload.sourceType > 0;
                        }
                        if (hasResetEvent) {
                            Logger.log(tag, "EOBR has reset event");
                            SessionState.getInstance().eobrResetDetected = true;
                        }
                    }
                }
            }
        }
    }
}
