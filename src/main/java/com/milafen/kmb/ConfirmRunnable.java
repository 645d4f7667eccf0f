package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbui.R;

/**
 * Asks the driver to confirm accepting the operating zone edits of EditOperatingZoneRequest;
 * confirming sets the ACCEPT mode and saves, cancel only closes the dialog.
 */
public final class ConfirmRunnable implements Runnable {
    public final EditOperatingZoneRequest request;

    public ConfirmRunnable(EditOperatingZoneRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.zoneFragment.hideMessages();
        request.showConfirmDialog(request, R.string.lblreviewoperatingzonedits, request.getString(R.string.lblConfirmEditAccepts),
                R.string.accept, new AcceptListener(), R.string.btncancel, request.new BaseDialogClickListener());
    }

    /** Accept: the mode is set before the SaveTask exists, so the save sees it. */
    public final class AcceptListener extends BaseActivity.BaseDialogClickListener {
        public AcceptListener() {
            request.super();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            super.onClick(dialog, which);
            request.editMode = EditOperatingZoneRequest.EditAction.ACCEPT;
            request.taskHolder.saveTask = new SaveTask(request, request.getString(R.string.msgsaving));
            request.taskHolder.saveTask.execute(new Void[0]);
            request.zoneFragment.showSuccessMessage(request.getString(R.string.lblAcceptedEditChanges));
        }
    }
}
