/*
 * Dialog button listener for a SubmitLogsTask: after the base listener's onClick, it calls
 * onTaskFinished(true) on the task's activity, which is also the base listener's enclosing
 * instance.
 */
package com.milafen.kmb.share;

import android.content.DialogInterface;

public final class ConfirmClickListener extends BaseActivity.BaseDialogClickListener {
    public final BaseActivity.SubmitLogsTask owner;

    public ConfirmClickListener(BaseActivity.SubmitLogsTask owner) {
        owner.activity.super();
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int id) {
        super.onClick(dialog, id);
        this.owner.activity.onTaskFinished(true);
    }
}
