/*
 * Handles the confirm button of a reject dialog for an operating zone request. It dismisses the
 * dialog, copies the typed text into the request as its reject comment, switches the request to
 * REJECT mode, and starts a new SaveTask that shows the saving message.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.widget.EditText;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbui.R;

public final class RejectZoneDialogListener extends BaseActivity.BaseDialogClickListener {
    public final EditOperatingZoneRequest request;
    public final EditText text;

    public RejectZoneDialogListener(EditOperatingZoneRequest editOperatingZoneRequest, EditText editText) {
        editOperatingZoneRequest.super();
        this.request = editOperatingZoneRequest;
        this.text = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        super.onClick(dialogInterface, i);
        dialogInterface.dismiss();
        // The comment and mode are set before the task is created, so they are already in place
        // when it runs.
        this.request.rejectComment = this.text.getText().toString();
        this.request.editMode = EditOperatingZoneRequest.EditAction.REJECT;
        // The new task replaces any task already held in taskHolder.
        this.request.taskHolder.saveTask = new SaveTask(this.request, this.request.getString(R.string.msgsaving));
        this.request.taskHolder.saveTask.execute(new Void[0]);
    }
}
