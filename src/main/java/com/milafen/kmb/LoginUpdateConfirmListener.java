/*
 * Handles confirming an update from the login screen. It unlocks orientation, marks an update as
 * requested and the ELD as disconnected in SessionState, and then opens Updater.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import app.state.SessionState;
import com.milafen.kmb.share.BaseActivity;

public final class LoginUpdateConfirmListener extends BaseActivity.BaseDialogClickListener {
    public final Login login;
    public LoginUpdateConfirmListener(Login login) { login.super(); this.login = login; }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        Login activity = login;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        SessionState.getInstance().updateRequested = true;
        SessionState.getInstance().eldConnected = false;
        // FLAG_ACTIVITY_SINGLE_TOP reuses an Updater that is already on top of the task instead of
        // stacking a second one.
        activity.launchActivity(Updater.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
}
