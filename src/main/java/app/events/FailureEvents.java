package app.events;

import org.greenrobot.eventbus.EventBus;

/** Clears what a failed firmware update leaves on the event bus (RestartState). */
public final class FailureEvents {

    private FailureEvents() {
    }

    /** Drops the last firmware step kept on the bus, so no screen shows a stale upgrade state. */
    public static void reset() {
        EventBus.getDefault().removeStickyEvent(FirmwareEvent.class);
    }
}
