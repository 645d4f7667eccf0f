/*
 * Runnable that clears the status views of the request's fragment and then opens a confirm dialog
 * on the EditAdditionalHoursRequest it holds. The dialog's accept and cancel listeners are both
 * given this runnable and reach the request through its request field.
 */
package com.milafen.kmb;

import android.view.View;
import com.milafen.kmbui.R;

public final class AdditionalHoursEditRunnable implements Runnable {
    public final EditAdditionalHoursRequest request;

    public AdditionalHoursEditRunnable(EditAdditionalHoursRequest editAdditionalHoursRequest) {
        this.request = editAdditionalHoursRequest;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Hides the progress, error and success views before asking for
        // confirmation. Accept and cancel go to separate listeners.
        final EditAdditionalHoursRequest context = this.request;
        context.fragment.hudLayout.setVisibility(View.GONE);
        context.fragment.errorView.setVisibility(View.GONE);
        context.fragment.successView.setVisibility(View.GONE);
        // The title and the button labels pass as resource ids, while the message is resolved to
        // text here first.
        context.showConfirmDialog(context, R.string.lblreviewadditionalhoursedits, context.getString(R.string.lblConfirmEditAccepts), R.string.accept, new AcceptEditDialogListener(this), R.string.btncancel, new CancelEditDialogListener(this));
    }
}
