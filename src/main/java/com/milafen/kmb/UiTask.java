package com.milafen.kmb;

/**
 * A screen action posted to the UI thread; kind selects the action. Kind 2: a new message
 * arrived while the RODS screen must stay as it is (driving is blocked), so only the messages icon
 * is flagged instead of reopening the screen.
 */
public final class UiTask implements Runnable {
    public final Object target;
    public final int kind;

    public UiTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2: {
                RodsEntryBase rodsEntry = (RodsEntryBase) this.target;
                rodsEntry.hasNewMessage = true;
                rodsEntry.rodsFrag.updateMessagesIcon(true);
                return;
            }
            default:
                return;
        }
    }
}
