/*
 * Reject-button listener for the log-edit review confirmation. It marks the edit request as
 * rejected and starts saving it.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbui.R;

public final class RejectConfirmListener extends BaseActivity.BaseDialogClickListener {
    public final ReviewRejectRunnable runnable;

    public RejectConfirmListener(ReviewRejectRunnable reviewRejectRunnable) {
        reviewRejectRunnable.request.super();
        this.runnable = reviewRejectRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        super.onClick(dialogInterface, i);
        ReviewRejectRunnable reviewRejectRunnable = this.runnable;
        // The review action is set before the SaveTask is created and run, so the save sees
        // REJECT. A new task is built on each click because an AsyncTask can execute only once,
        // and it is stored in the task holder before execute.
        reviewRejectRunnable.request.reviewAction = EditLogRequest.ReviewAction.REJECT;
        reviewRejectRunnable.request.taskHolder.saveTask = new SaveTask(reviewRejectRunnable.request, reviewRejectRunnable.request.getString(R.string.msgsaving));
        this.runnable.request.taskHolder.saveTask.execute(new Void[0]);
    }
}
