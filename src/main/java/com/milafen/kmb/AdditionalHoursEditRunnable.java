package com.milafen.kmb;

import com.milafen.kmbui.R;

public final class AdditionalHoursEditRunnable implements Runnable {
    public final EditAdditionalHoursRequest request;

    public AdditionalHoursEditRunnable(EditAdditionalHoursRequest editAdditionalHoursRequest) {
        this.request = editAdditionalHoursRequest;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Hides the progress, error and success views (8 is View.GONE) before asking for
        // confirmation. Accept and cancel go to separate listeners.
        final EditAdditionalHoursRequest context = this.request;
        context.fragment.hudLayout.setVisibility(8);
        context.fragment.errorView.setVisibility(8);
        context.fragment.successView.setVisibility(8);
        context.showConfirmDialog(context, R.string.lblreviewadditionalhoursedits, context.getString(R.string.lblConfirmEditAccepts), R.string.accept, new AcceptEditDialogListener(this), R.string.btncancel, new CancelEditDialogListener(this));
    }
}
