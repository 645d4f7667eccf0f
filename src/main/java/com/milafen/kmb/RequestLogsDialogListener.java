/*
 * Handles a dialog button by running the base click handling and then calling returnToRodsEntry on
 * the RequestLogs activity it holds.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class RequestLogsDialogListener extends BaseActivity.BaseDialogClickListener {
    public final RequestLogs requestLogs;

    public RequestLogsDialogListener(RequestLogs requestLogs) {
        requestLogs.super();
        this.requestLogs = requestLogs;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        super.onClick(dialogInterface, i);
        this.requestLogs.returnToRodsEntry();
    }
}
