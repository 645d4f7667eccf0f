/*
 * Handles the not-ready button of the certification dialog. It adds nothing to the inherited base
 * dialog click handling.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class CertifyCancelListener extends BaseActivity.BaseDialogClickListener {
    public CertifyCancelListener(CertifyLogs logs) {
        // This qualified super call binds the inner base listener to this CertifyLogs instance as
        // its outer activity.
        logs.super();
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
    }
}
