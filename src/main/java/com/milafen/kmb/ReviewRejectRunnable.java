/*
 * Refreshes the edit request's fragment and then asks for confirmation before rejecting log edits.
 * Reject leads to RejectConfirmListener, which saves the rejection, and Cancel leads to
 * CancelConfirmListener.
 */
package com.milafen.kmb;

import com.milafen.kmbui.R;

public final class ReviewRejectRunnable implements Runnable {
    public final EditLogRequest request;

    public ReviewRejectRunnable(EditLogRequest editLogRequest) {
        this.request = editLogRequest;
    }

    @Override
    public final void run() {
        this.request.fragment.refresh();
        EditLogRequest editLogRequest = this.request;
        editLogRequest.showConfirmDialog(editLogRequest, R.string.lblreviewlogedits, editLogRequest.getString(R.string.lblConfirmEditRejects), R.string.reject, new RejectConfirmListener(this), R.string.btncancel, new CancelConfirmListener(this));
    }
}
