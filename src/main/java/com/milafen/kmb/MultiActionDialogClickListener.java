/*
 * One click listener for three dialogs, chosen by kind. Kind 0 gives screen orientation back to
 * the user on the admin screen, and kind 1 opens the log view. Any other kind dismisses the
 * permission dialog and opens the system page where all-files access is granted to this app.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.Settings;

import app.rules.DutyType;

import com.milafen.kmb.share.PermissionHelper;

import java.util.concurrent.atomic.AtomicReference;

public final class MultiActionDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final Object arg;

    public MultiActionDialogClickListener(Object arg, int kind) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ((Admin.AdminOrientationHolder) this.arg).admin.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                return;
            case 1:
                RodsEntryBase rodsEntryBase = (RodsEntryBase) this.arg;


                // Yes to the review question: the log edits open in the log view, as from the logout screen.
                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putInt("initialFragIndex", ViewLog.hasExtraFragment() ? 8 : 7);
                rodsEntryBase.launchActivity(ViewLog.class, bundle);

                return;
            default:
                PermissionHelper permissionHelper = (PermissionHelper) this.arg;
                // The dialog is dismissed before the settings page opens, so it is no longer open
                // when the user returns.
                permissionHelper.alertDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // The package URI points this settings action at this app's own switch rather than
                // at a list of apps.
                intent.setData(Uri.fromParts("package", permissionHelper.activity.getPackageName(), null));
                permissionHelper.activity.startActivity(intent);
                return;
        }
    }
}
