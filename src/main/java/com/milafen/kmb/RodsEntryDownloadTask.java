/*
 * Runnable that shows a two-string message dialog on its RodsEntryBase, with a retry listener
 * built from this task.
 */
package com.milafen.kmb;

public final class RodsEntryDownloadTask implements Runnable {
    public final RodsEntryBase base;
    public final String firstArg;
    public final String secondArg;

    public RodsEntryDownloadTask(RodsEntryBase rodsEntryBase, String firstArg, String secondArg) {
        this.base = rodsEntryBase;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        // The returned dialog is kept in legacyDialog; RodsEntryRetryListener sets that field back
        // to null when it is clicked.
        this.base.legacyDialog = this.base.showMessageDialog(this.base, this.firstArg, this.secondArg, new RodsEntryRetryListener(this));
    }
}
