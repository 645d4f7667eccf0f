/*
 * Dialog button listener whose kind picks the action. Kind 0 opens the certify-logs flow on a
 * Logout target, and any other kind starts a MarkAsUnreadTask on the MessageDetailsFrag's view
 * model. The which argument is ignored, so every button given this listener does the same thing.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.fragments.MessageDetailsFrag;

import app.viewmodel.MessageViewModel;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public ConfirmClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ((Logout) target).openCertifyLogs();
                break;
            default: {
                MessageViewModel viewModel = ((MessageDetailsFrag) target).viewModel;
                new MessageViewModel.MarkAsUnreadTask(viewModel).execute();
                break;
            }
        }
    }
}
