/*
 * Hides the request fragment's messages and then opens a confirm dialog asking the user to accept
 * the log edits. Accept and cancel are wired to EditAcceptListener and EditCancelListener.
 */
package com.milafen.kmb;

import com.milafen.kmbui.R;

public final class EditLogReviewRunnable implements Runnable {

	public final EditLogRequest request;

	public EditLogReviewRunnable(EditLogRequest request) {

		this.request = request;
	}

    @Override
    public final void run() {
        request.fragment.hideMessages();

        EditLogRequest editLogRequest = request;
        // Both listeners receive this runnable so that they reach the same request.
        editLogRequest.showConfirmDialog(
        		editLogRequest,
                R.string.lblreviewlogedits,
                editLogRequest.getString(R.string.lblConfirmEditAccepts),
                R.string.accept,
                new EditAcceptListener(this),
                R.string.btncancel,
                new EditCancelListener(this)
        );
    }
}
