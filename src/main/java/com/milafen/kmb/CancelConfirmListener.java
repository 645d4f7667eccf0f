/*
 * Cancel-button listener for the reject confirmation. It binds to the edit request as its
 * enclosing activity and only runs the base dialog handling.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class CancelConfirmListener extends BaseActivity.BaseDialogClickListener {
    public CancelConfirmListener(ReviewRejectRunnable reviewRejectRunnable) {
        reviewRejectRunnable.request.super();
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        super.onClick(dialogInterface, i);
    }
}
