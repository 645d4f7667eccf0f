package com.milafen.kmb.share;

import android.content.DialogInterface;

import app.ui.listeners.HttpAuthCancelCallback;

public final class CancelHandler implements DialogInterface.OnCancelListener {
    public final ErrorLogger2 owner;

    public CancelHandler(ErrorLogger2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface it) {

        ErrorLogger2 owner = this.owner;
        // When this is null, cancelling only closes the dialog.
        ErrorLogger2.Cancelable cancelable = owner.cancelable;

        // A non-null cancelable must be an HttpAuthDialog.Cancelable (HttpAuthCancelCallback cancels the page's
        // authentication handler), or the cast throws.
        if (cancelable != null) {
            ((HttpAuthDialog.Cancelable) cancelable).onCancel();
        }
    }
}
