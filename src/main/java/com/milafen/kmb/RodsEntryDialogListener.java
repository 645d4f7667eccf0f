/*
 * Dialog button listener built from a task's rodsEntry screen; after the base click handling it
 * runs a type 1 DeferredRunnable wrapping itself.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class RodsEntryDialogListener extends BaseActivity.BaseDialogClickListener {
    public final RodsEntryTask task;

    public RodsEntryDialogListener(RodsEntryTask task) {
        task.rodsEntry.super();
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        super.onClick(dialog, id);

        DeferredRunnable dr = new DeferredRunnable(this, 1);
        // run is called directly, so the deferred work executes inside onClick on the same thread.
        dr.run();
    }
}
