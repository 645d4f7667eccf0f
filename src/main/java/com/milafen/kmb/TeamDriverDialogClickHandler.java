/*
 * Dialog click listener in which kind 0 saves the team driver being added on a TeamDriverAddDriver
 * screen, and any other kind exits a ConnectivityCheckTask through its callback.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.ConnectivityCheckTask;
import com.milafen.kmb.share.SaveTask;

public final class TeamDriverDialogClickHandler implements android.content.DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                TeamDriverAddDriver addDriverActivity = (TeamDriverAddDriver) this.target;
                // A new SaveTask is built on each click and started with an empty Void array as
                // its parameters.
                new SaveTask(addDriverActivity).execute(new Void[0]);
                return;
            default:
                ((ConnectivityCheckTask) this.target).callback.onExit();
                return;
        }
    }

    public TeamDriverDialogClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
