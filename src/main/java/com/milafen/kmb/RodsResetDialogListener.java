/*
 * Dialog button listener that, after the base click handling, clears the shared SessionState
 * dialogShowing flag. It keeps no field; the RodsEntryBase only serves as the enclosing instance.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

import app.state.SessionState;

public final class RodsResetDialogListener extends BaseActivity.BaseDialogClickListener {

    public RodsResetDialogListener(RodsEntryBase rodsEntry) {
        rodsEntry.super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        super.onClick(dialog, id);

        SessionState.getInstance().dialogShowing = false;
    }
}
