/*
 * On OK, dismisses the rationale dialog and asks the system for the given permissions, tagging the
 * request with the purpose's request code, which comes back with the result.
 */
package com.milafen.kmb.share;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import rules.VehicleCapabilities;

/** OK on the permission rationale: the permissions still missing are requested from the system. */
public final class PermissionRationaleClickListener implements DialogInterface.OnClickListener {
    public final PermissionHelper helper;
    public final VehicleCapabilities purpose;
    public final String[] permissions;

    public PermissionRationaleClickListener(PermissionHelper helper, VehicleCapabilities purpose, String[] permissions) {
        this.helper = helper;
        this.purpose = purpose;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The request goes through the helper's activity, so that activity gets the permission
        // result callback.
        ActivityCompat.requestPermissions(helper.activity, permissions, purpose.requestCode);
    }
}
