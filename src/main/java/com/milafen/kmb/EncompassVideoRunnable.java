package com.milafen.kmb;

/**
 * Opens the video integration screen from the main duty screen once per session, when the
 * integration is active. Kind 0 is the only kind.
 */
public final class EncompassVideoRunnable implements Runnable {
    public final RodsEntryBase activity;
    public final int kind;

    public EncompassVideoRunnable(RodsEntryBase activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.launchActivity(EncompassVideoCommunicationActivity.class);
    }
}
