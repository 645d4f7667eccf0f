/*
 * Dialog button listener for the duty status screen; after the base click handling it reports a
 * positive result through the screen's onDialogResult(true).
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class DutyStatusDialogListener extends BaseActivity.BaseDialogClickListener {
    public final SelectDutyStatus status;

    public DutyStatusDialogListener(SelectDutyStatus status) {
        status.super();
        this.status = status;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        super.onClick(dialog, id);

        int flag = SelectDutyStatus.defaultValue;
        SelectDutyStatus callback = this.status;
        callback.onDialogResult(true);
    }
}
