/*
 * Reacts to a dialog button in one of two modes set by the constructor. Mode 0 records in the
 * session state and in the current user that the warning was acknowledged, then resumes
 * entry-screen startup. Any other mode reports a true result to the activity's onDialogResult.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

import app.state.SessionState;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int SETUP_AND_STAND_WITH_DIALOG;
    public final BaseActivity activity;

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (this.SETUP_AND_STAND_WITH_DIALOG) {
            case 0:
                // Mode 0 requires the activity to be a RodsEntryBase, or this cast fails.
                RodsEntryBase rodsEntryBase = (RodsEntryBase) this.activity;
                // Both acknowledgement flags are set before the launch runnable is posted to the
                // UI thread.
                SessionState.getInstance().warningAcknowledged = true;
                SessionState.getInstance().getCurrentUser().warningAcknowledged = true;
                // Startup continues on the UI thread in mode 1 of RodsEntryLaunchRunnable.
                rodsEntryBase.runOnUiThread(new RodsEntryLaunchRunnable(rodsEntryBase, 1));
                break;
            default:
                BaseActivity baseActivity = this.activity;
                baseActivity.onDialogResult(true);
                break;
        }
    }

    public ConfirmDialogListener(BaseActivity baseActivity, int i) {
        this.SETUP_AND_STAND_WITH_DIALOG = i;
        this.activity = baseActivity;
    }
}
