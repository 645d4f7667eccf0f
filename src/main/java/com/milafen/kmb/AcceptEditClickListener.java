/*
 * Handles the Accept button of the cycle-change confirm dialog: it marks the shared request as
 * accepted, starts a SaveTask on it and shows the accepted message in the fragment. Its base
 * listener is an inner class of the request activity, so the constructor binds it to that request
 * instance.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.SaveTask;

public final class AcceptEditClickListener extends BaseActivity.BaseDialogClickListener {
    public final AcceptCycleChangesRunnable outer;

    @Override // com.milafen.kmb.share.BaseActivity.BaseDialogClickListener, android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        super.onClick(dialogInterface, i);
        AcceptCycleChangesRunnable acceptCycleChangesRunnable = this.outer;
        // reviewAction is set before the task is created, so the request already carries ACCEPT
        // when it is handed to SaveTask.
        acceptCycleChangesRunnable.request.reviewAction = EditCycleChangeRequest.ReviewAction.ACCEPT;
        EditCycleChangeRequest editCycleChangeRequest = acceptCycleChangesRunnable.request;
        editCycleChangeRequest.taskHolder.saveTask = new SaveTask(editCycleChangeRequest, editCycleChangeRequest.getString(com.milafen.kmbui.R.string.msgsaving));
        this.outer.request.taskHolder.saveTask.execute(new Void[0]);
        EditCycleChangeRequest editCycleChangeRequest2 = this.outer.request;
        // The success text is shown as soon as execute returns, without waiting for the background
        // save to finish.
        editCycleChangeRequest2.fragment.showSuccessMessage(editCycleChangeRequest2.getString(com.milafen.kmbui.R.string.lblAcceptedEditChanges));
    }

    public AcceptEditClickListener(AcceptCycleChangesRunnable acceptCycleChangesRunnable) {
        acceptCycleChangesRunnable.request.super();
        this.outer = acceptCycleChangesRunnable;
    }
}
