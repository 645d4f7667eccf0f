/*
 * Cancel-button listener for the additional-hours edit confirmation; it only runs the base dialog
 * click handling, leaving the request's action and save task as they were.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class CancelEditDialogListener extends BaseActivity.BaseDialogClickListener {
    public CancelEditDialogListener(AdditionalHoursEditRunnable additionalHoursEditRunnable) {
        additionalHoursEditRunnable.request.super();
    }

    @Override // com.milafen.kmb.share.BaseActivity.BaseDialogClickListener, android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
    }
}
