/*
 * Handles a click on the omitted-data confirmation that CertifyLogs.checkAndSubmit shows. After
 * the base handling, it starts the same connectivity check, reporting to CertifyLogsCallback, that
 * checkAndSubmit otherwise runs directly.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.ConnectivityCheckTask;

public final class CertifyLogsConfirmListener extends BaseActivity.BaseDialogClickListener {
    public final CertifyLogs owner;

    public CertifyLogsConfirmListener(CertifyLogs certifyLogs){
        certifyLogs.super();
        owner = certifyLogs;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);

        CertifyLogs activity = owner;
        ConnectivityCheckTask task = new ConnectivityCheckTask(new CertifyLogsCallback(activity));
        task.execute();
    }
}
