/*
 * Handles the Cancel button of the cycle-change confirm dialog; it only runs the base dialog
 * handling and leaves reviewAction and the save task untouched.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class CancelEditClickListener extends BaseActivity.BaseDialogClickListener {
    public CancelEditClickListener(AcceptCycleChangesRunnable acceptCycleChangesRunnable) {
        // The qualified super call binds the inner base listener to the request activity held by
        // the runnable.
        acceptCycleChangesRunnable.request.super();
    }

    @Override // com.milafen.kmb.share.BaseActivity.BaseDialogClickListener, android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        super.onClick(dialogInterface, i);
    }
}
