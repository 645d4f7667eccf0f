/*
 * Dialog click listener in which the kind, set in the constructor, picks both how target is cast
 * and which action runs; the dialog and the button index are not used.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.ConnectivityCheckTask;

public final class DialogClickHandler implements android.content.DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kind 0 re-enables the submit button. Any other kind gives up the connectivity check
        // (the callback's exit).
        switch (this.kind) {
            case 0:
                ((SubmitLogsViewOnly) this.target).logsFragment.getSubmitButton().setEnabled(true);
                return;
            default:
                ((ConnectivityCheckTask) this.target).callback.onExit();
                return;
        }
    }

    /**
     * Target comes first and kind second; any kind other than 0 needs a ConnectivityCheckTask
     * target, or the cast fails.
     */
    public DialogClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
