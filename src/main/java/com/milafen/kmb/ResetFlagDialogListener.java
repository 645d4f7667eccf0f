/*
 * Dialog button handler that sets the acknowledged flag on both the session and the current user,
 * whichever button was pressed.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import app.state.SessionState;

public final class ResetFlagDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SessionState.getInstance().acknowledged = true;
        SessionState.getInstance().getCurrentUser().acknowledged = true;
    }

}
