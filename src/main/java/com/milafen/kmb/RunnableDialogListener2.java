/*
 * Handles a dialog button by running a TaskRunnable2 after the base click handling; rodsEntryBase
 * serves only as the enclosing activity.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class RunnableDialogListener2 extends BaseActivity.BaseDialogClickListener {
    public final Runnable action;

    public RunnableDialogListener2(RodsEntryBase rodsEntryBase, TaskRunnable2 runnable) {
        rodsEntryBase.super();
        this.action = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        super.onClick(dialogInterface, i);
        // A null runnable makes the click do nothing beyond the base handling.
        if (this.action != null) {
            this.action.run();
        }
    }
}
