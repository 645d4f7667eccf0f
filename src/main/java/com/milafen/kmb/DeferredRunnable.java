/*
 * Runs one step chosen by kind. Kind 0 shows a loading progress dialog on EldConfig. Kind 1 drops
 * the rods entry continue dialog and moves to SwitchUser. Kind 2 starts the video communication
 * activity with the switch-to-video action. Any other kind passes a stored task result to its
 * activity.
 */
package com.milafen.kmb;

import android.content.Intent;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

public final class DeferredRunnable implements Runnable {
    // selects which target type and action run() handles
    public final int kind;
    public final Object target;
    public DeferredRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                EldConfig activity = (EldConfig)target;
                // StartupRunnable posts this with runOnUiThread just before it starts the config
                // loader. The dialog stored here is then tracked on the activity.
                activity.progressDialog = activity.showProgressDialog(activity.getString(R.string.lblloading));
                break;
            case 1:
                ((RodsEntryDialogListener)target).task.rodsEntry.continueDialog = null;
                if (((RodsEntryDialogListener)target).task.rodsEntry.isRunning())
                    ((RodsEntryDialogListener)target).task.rodsEntry.launchActivity(SwitchUser.class);
                break;
            case 2:
                BaseActivity baseActivity = (BaseActivity)target;
                Intent in = new Intent(baseActivity.getApplicationContext(), EncompassVideoCommunicationActivity.class);
                in.setAction("signalkmbswitchtovideo");
                baseActivity.startActivity(in);
                break;
            default:
                ((BaseActivity.BaseActivityTaskHolder)target).activity.onTaskResult(((BaseActivity.BaseActivityTaskHolder)target).result);
                break;
        }
    }
}
