/*
 * Click listener for two dialogs, picked by kind. Kind 0 dismisses the team-driver confirm dialog.
 * Any other kind hands the username and password typed in the HTTP auth dialog to the waiting
 * HttpAuthHandler.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

import app.ui.listeners.ActivityIntentConsumer;

import com.milafen.kmb.share.HttpAuthDialog;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {

    public final int kind;

    public final Object target;

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (this.kind) {
            case 0:
                ((TeamDriverAddDriver) this.target).confirmDialog.dismiss();
                return;
            default:
                HttpAuthDialog httpAuthDialog = (HttpAuthDialog) this.target;
                // With no host the click does nothing.
                if (httpAuthDialog.host != null) {
                    String username = httpAuthDialog.usernameEdit.getText().toString();
                    String password = httpAuthDialog.passwordEdit.getText().toString();
                    ((HttpAuthHandler) ((ActivityIntentConsumer) httpAuthDialog.host).intent).proceed(username, password);
                    return;
                }
                return;
        }
    }

    public DialogClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
