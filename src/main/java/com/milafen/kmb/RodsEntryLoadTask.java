/*
 * When run, shows a confirm dialog on the entry screen with key as the message and value as the
 * label of a second button, and stores it as the screen's active dialog. The nested listener
 * handles that button: it runs the base handling, clears activeDialog and opens user switching.
 * The dialog and the screen's reference to it are released together.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class RodsEntryLoadTask implements Runnable {
    public final RodsEntryBase entry;

    public final String key;

    public final String value;

    public RodsEntryLoadTask(RodsEntryBase entry, String key, String value) {
        this.entry = entry;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        RodsEntryPlotDialogListener listener = new RodsEntryPlotDialogListener(this);
        // The message is key; the switch-user button is labelled value, next to a plain OK.
        this.entry.activeDialog = this.entry.showConfirmDialog(this.entry, null, this.key, this.value, listener,
                android.R.string.ok, null);
    }

    public static final class RodsEntryPlotDialogListener extends BaseActivity.BaseDialogClickListener {
        public final RodsEntryLoadTask loadTask;

        public RodsEntryPlotDialogListener(RodsEntryLoadTask rodsEntryLoadTask) {
            // The qualified super call binds the base listener to the entry screen as its outer
            // instance.
            rodsEntryLoadTask.entry.super();
            this.loadTask = rodsEntryLoadTask;
        }

        @Override
        public void onClick(DialogInterface dialoginterface, int i) {
            super.onClick(dialoginterface, i);
            // Then the dialog is forgotten and, while the screen runs, the user switch opens.
            RodsEntryBase entry = this.loadTask.entry;
            entry.activeDialog = null;
            // If the screen is no longer running, only the dialog reference is cleared and no
            // activity starts.
            if (entry.isRunning()) {
                entry.launchActivity(SwitchUser.class);
            }
        }
    }
}
