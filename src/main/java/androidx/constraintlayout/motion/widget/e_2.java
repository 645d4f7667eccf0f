package androidx.constraintlayout.motion.widget;

import app.eld.EobrReader;

/**
 * The app's check "is the ELD device connected" (callers log "The Eobr Device is not connected"
 * when it is false): the shared reader is in one of its online states.
 */
public final class e_2 {
    private e_2() {
    }

    public static boolean e() {
        return EobrReader.getInstance().isOnlineState();
    }
}
