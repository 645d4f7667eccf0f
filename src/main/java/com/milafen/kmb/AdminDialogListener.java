/*
 * Dialog click listener whose kind picks the action. Kind 0 casts the target to
 * Admin.AdminOrientationHandler and returns orientation to the user's choice on its outer
 * activity. Any other kind casts the target to RodsEntryBase, sets the session's
 * continue-requested flag and finishes login. The pressed button (which) is not checked, so every
 * button of the dialog does the same thing.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import app.rules.DutyType;
import app.state.SessionState;

import java.util.concurrent.atomic.AtomicReference;

public final class AdminDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public AdminDialogListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                ((Admin.AdminOrientationHandler) this.target).outer.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                return;
            default: {
                RodsEntryBase rodsEntryBase = (RodsEntryBase) this.target;
                AtomicReference<DutyType> reference = RodsEntryBase.pendingEvent;
                SessionState.getInstance().continueRequested = true;
                rodsEntryBase.finishLogin();
                return;
            }
        }
    }
}
