/*
 * Dialog button listener that runs one of three actions on its target, chosen by kind. Kind 0 puts
 * a RodsEntryBase back to the user's orientation setting and opens Logout, kind 1 confirms a log
 * submission, and any other kind calls the exit callback of a ConnectivityCheckTask. The target
 * must have the type its kind casts to, or onClick throws ClassCastException.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import com.milafen.kmb.share.ConnectivityCheckTask;

public final class ConfirmActionClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public ConfirmActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                RodsEntryBase instance = (RodsEntryBase) target;
                // Orientation is reset before Logout is launched.
                instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                instance.launchActivity(Logout.class);
                break;
            }
            case 1: {
                SubmitLogsViewOnly submitLogsViewOnly = (SubmitLogsViewOnly) target;
                submitLogsViewOnly.onSubmitConfirmed();
                break;
            }
            default:
                ((ConnectivityCheckTask) target).callback.onExit();
                break;
        }
    }
}
