/*
 * Dialog click listener that switches on kind. Kind 0 returns orientation to the user's choice on
 * the outer activity of an Admin.AdminOrientationReceiver. Any other kind opens the system
 * location-source settings screen from a BaseActivity target.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.milafen.kmb.share.BaseActivity;

public final class LocationSettingsDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public LocationSettingsDialogListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                ((Admin.AdminOrientationReceiver) this.target).outer.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                return;
            default:
                BaseActivity baseActivity = (BaseActivity) this.target;
                // This is the action string of Settings.ACTION_LOCATION_SOURCE_SETTINGS written
                // out, started without asking for a result.
                baseActivity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                return;
        }
    }
}
