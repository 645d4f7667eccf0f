package com.milafen.kmb;

import app.eld.EobrReader;

/**
 * The app's check "is the ELD device connected" (callers log "The Eobr Device is not connected"
 * when it is false): the shared reader is in one of its online states.
 */
public final class EldConnection {
    private EldConnection() {
    }

    public static boolean isConnected() {
        return EobrReader.getInstance().isOnlineState();
    }
}
