package com.milafen.kmb;

import android.content.DialogInterface;

/**
 * Shows which driving time reassignments were accepted or rejected; the listener runs on OK.
 */
public final class ReassignmentResultRunnable implements Runnable {
    public final RodsEntryBase activity;
    public final CharSequence message;
    public final DialogInterface.OnClickListener listener;

    public ReassignmentResultRunnable(RodsEntryBase activity, CharSequence message, DialogInterface.OnClickListener listener) {
        this.activity = activity;
        this.message = message;
        this.listener = listener;
    }

    @Override
    public final void run() {
        activity.showMessageDialog(activity, null, message.toString(), listener);
    }
}
