package com.milafen.kmb;

/**
 * Runnable that builds the continue dialog for rodsEntry and passes both strings through
 * unchanged.
 */
public final class RodsEntryTask implements Runnable {
    public final RodsEntryBase rodsEntry;
    public final String firstArg;
    public final String secondArg;

    public RodsEntryTask(RodsEntryBase rodsEntry, String firstArg, String secondArg) {
        this.rodsEntry = rodsEntry;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        // The listener holds this task so a click can reach rodsEntry; the dialog is stored on
        // rodsEntry.continueDialog.
        RodsEntryDialogListener listener = new RodsEntryDialogListener(this);
        // The message is firstArg; the switch-user button is labelled secondArg, next to a plain OK.
        rodsEntry.continueDialog = rodsEntry.showConfirmDialog(rodsEntry, null, this.firstArg, this.secondArg, listener,
                android.R.string.ok, null);
    }
}
