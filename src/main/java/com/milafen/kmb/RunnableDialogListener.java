/*
 * Runs the base dialog handling and then an optional action. A null action leaves only the base
 * handling, so the same listener serves dialogs with or without a follow-up step.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class RunnableDialogListener extends BaseActivity.BaseDialogClickListener {

    public final Runnable action;

    public RunnableDialogListener(RodsEntryBase rodsEntryBase, Runnable runnable) {
        rodsEntryBase.super();
        this.action = runnable;
    }

    @Override
    public final void onClick(DialogInterface dlg, int i) {
        super.onClick(dlg, i);
        Runnable runnable = this.action;
        if (runnable != null) {
            runnable.run();
        }
    }
}
