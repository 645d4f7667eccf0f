/*
 * Opens Updater from the Login screen after unlocking orientation. Unlike
 * LoginUpdateConfirmListener, it leaves the SessionState update and ELD flags untouched.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.milafen.kmb.share.BaseActivity;

public final class UpdaterLaunchListener extends BaseActivity.BaseDialogClickListener {
    public final Login login;
    public UpdaterLaunchListener(Login login) { login.super(); this.login = login; }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        Login activity = login;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        // FLAG_ACTIVITY_SINGLE_TOP reuses an Updater already on top instead of adding another
        // copy.
        activity.launchActivity(Updater.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
}
