/*
 * Handles the retry-now choice on the failed-submission dialog. It sets submitPending so the
 * activity's next saveData submits pending inspections, then creates and runs a new SaveTask held
 * in the activity's task holder.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.SaveTask;

public final class RetryNowListener extends BaseActivity.BaseDialogClickListener {
    public final EDVIRInspectionCertifyActivity activity;

    public RetryNowListener(EDVIRInspectionCertifyActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.submitPending = true;
        activity.taskHolder.saveTask = new SaveTask(activity, "Submitting...");
        activity.taskHolder.saveTask.execute();
        super.onClick(dialog, which);
    }
}
