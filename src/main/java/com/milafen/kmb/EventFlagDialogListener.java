/*
 * Dialog click listener for a RodsEntryBase.UnitDvirLoadTask that only clears the current user's
 * manual-entry flag and then runs the base click handling; unlike EdvirListDialogListener, it
 * launches nothing.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

import app.state.SessionState;

public final class EventFlagDialogListener extends BaseActivity.BaseDialogClickListener {
    public EventFlagDialogListener(RodsEntryBase.UnitDvirLoadTask unitDvirLoadTask) {
        unitDvirLoadTask.outer.super();
    }

    @Override // com.milafen.kmb.share.BaseActivity.BaseDialogClickListener, android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        SessionState.getInstance().getCurrentUser().isManualEntry = false;
        super.onClick(dialog, which);
    }
}
