/*
 * Dialog button listener for a SubmitLogsTask: after the base listener's onClick, it calls
 * onTaskFinished(true) on the task's activity, just as ConfirmClickListener does.
 */
package com.milafen.kmb.share;

import android.content.DialogInterface;

public final class RetryClickListener extends BaseActivity.BaseDialogClickListener {
    public final BaseActivity.SubmitLogsTask owner;

    public RetryClickListener(BaseActivity.SubmitLogsTask owner) {
        owner.activity.super();
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        this.owner.activity.onTaskFinished(true);
    }
}
