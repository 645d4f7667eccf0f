package com.milafen.kmb.share;

import android.content.DialogInterface;

import app.ui.listeners.HttpAuthCancelCallback;

public final class CancelHandler implements DialogInterface.OnCancelListener {
    public final HttpSignInDialog owner;

    public CancelHandler(HttpSignInDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface it) {

        HttpSignInDialog owner = this.owner;
        // When this is null, cancelling only closes the dialog.
        HttpSignInDialog.Cancelable cancelable = owner.cancelable;

        // A non-null cancelable must be an HttpAuthDialog.Cancelable (HttpAuthCancelCallback cancels the page's
        // authentication handler), or the cast throws.
        if (cancelable != null) {
            ((HttpAuthDialog.Cancelable) cancelable).onCancel();
        }
    }
}
