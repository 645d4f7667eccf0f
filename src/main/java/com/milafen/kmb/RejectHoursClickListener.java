/*
 * Runs when the user confirms rejecting an additional-hours request. It stores the typed reason
 * and the REJECT action on the edit screen, then starts a save task kept in the screen's task
 * holder.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.widget.EditText;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbui.R;

public final class RejectHoursClickListener extends BaseActivity.BaseDialogClickListener {
    public final EditAdditionalHoursRequest request;
    public final EditText reasonInput;

    public RejectHoursClickListener(EditAdditionalHoursRequest editAdditionalHoursRequest, EditText editText) {
        // BaseDialogClickListener is an inner class of BaseActivity, so it must be built from this
        // activity instance.
        editAdditionalHoursRequest.super();
        this.request = editAdditionalHoursRequest;
        this.reasonInput = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The base handler runs first, and then the dialog is closed before the save starts.
        super.onClick(dialogInterface, i);
        dialogInterface.dismiss();
        String obj = this.reasonInput.getText().toString();
        EditAdditionalHoursRequest editAdditionalHoursRequest = this.request;
        // The reason may be empty; it is saved exactly as typed.
        editAdditionalHoursRequest.annotation = obj;
        editAdditionalHoursRequest.action = EditAdditionalHoursRequest.EditAction.REJECT;
        // The new task replaces the one in the holder, with the "saving" text as its progress
        // message.
        editAdditionalHoursRequest.taskHolder.saveTask = new SaveTask(editAdditionalHoursRequest, editAdditionalHoursRequest.getString(R.string.msgsaving));
        editAdditionalHoursRequest.taskHolder.saveTask.execute(new Void[0]);
    }
}
