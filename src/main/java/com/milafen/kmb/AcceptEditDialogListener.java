/*
 * Accept-button listener for the additional-hours edit confirmation: it sets the shared request's
 * action to ACCEPT, starts a SaveTask on that request with the saving message, and then shows the
 * accepted-changes message in the request's fragment. AsyncTask.execute returns at once, so the
 * message is shown without waiting for the save to finish.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbui.R;

public final class AcceptEditDialogListener extends BaseActivity.BaseDialogClickListener {
    public final AdditionalHoursEditRunnable outer;

    public AcceptEditDialogListener(AdditionalHoursEditRunnable additionalHoursEditRunnable) {
        // This qualified super call makes the request the enclosing instance of this inner
        // BaseDialogClickListener.
        additionalHoursEditRunnable.request.super();
        this.outer = additionalHoursEditRunnable;
    }

    @Override // com.milafen.kmb.share.BaseActivity.BaseDialogClickListener, android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        this.outer.request.action = EditAdditionalHoursRequest.EditAction.ACCEPT;
        this.outer.request.taskHolder.saveTask = new SaveTask(this.outer.request, this.outer.request.getString(R.string.msgsaving));
        this.outer.request.taskHolder.saveTask.execute(new Void[0]);
        this.outer.request.fragment.showSuccessMessage(this.outer.request.getString(R.string.lblAcceptedAdditionalHoursEditChanges));
    }
}
