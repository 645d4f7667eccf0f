/*
 * Reject button handler for an edit cycle change request. It closes the dialog, copies the typed
 * text into the request's annotation, marks the review as REJECT, then builds and starts a new
 * SaveTask with the saving message.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.widget.EditText;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbui.R;

public final class EditCycleRejectDialogListener extends BaseActivity.BaseDialogClickListener {

    public final EditText editText;
    public final EditCycleChangeRequest request;

    public EditCycleRejectDialogListener(EditCycleChangeRequest activity, EditText editText) {
        activity.super();
        this.request = activity;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        dialog.dismiss();
        // The annotation and review action are set before the SaveTask is created, so the save
        // runs with them in place.
        request.annotation = editText.getText().toString();
        request.reviewAction = EditCycleChangeRequest.ReviewAction.REJECT;
        request.taskHolder.saveTask = new SaveTask(request, request.getString(R.string.msgsaving));
        request.taskHolder.saveTask.execute();
    }
}
