/*
 * Handles the accept button of the edit-review confirm dialog. It sets the request's review action
 * to accept, starts a save task that shows a saving message, and shows the accepted-changes result
 * on the request's fragment.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbui.R;

public final class EditAcceptListener extends BaseActivity.BaseDialogClickListener {
	
	public final EditLogReviewRunnable runnable;

	public EditAcceptListener(EditLogReviewRunnable runnable) {
		// The request activity is the outer instance for the inner base listener class.
		runnable.request.super();
		this.runnable = runnable;
	}

    @Override
    public final void onClick(DialogInterface dialog,
                        int which) {
        super.onClick(dialog, which);

        // Mark the request as accepted and save it
        runnable.request.reviewAction = EditLogRequest.ReviewAction.ACCEPT;

        // The new task replaces any earlier task in the request's task holder before it starts.
        runnable.request.taskHolder.saveTask = new SaveTask(runnable.request, runnable.request.getString(R.string.msgsaving));
        runnable.request.taskHolder.saveTask.execute();

        // Inform the user
        runnable.request.fragment.showResult(runnable.request.getString(R.string.lblAcceptedEditChanges));
    }
}
