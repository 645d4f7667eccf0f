package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;

import com.milafen.kmb.share.BaseActivity;

/**
 * Access alert of the DVIR list (log not on duty): the driver turns back to the duty screen.
 */
public final class DvirAccessAlertNegativeListener extends BaseActivity.BaseDialogClickListener {
    public final EDVIRInspectionListActivity activity;

    public DvirAccessAlertNegativeListener(EDVIRInspectionListActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // The driver turns back to the duty screen.
        activity.finish();
        activity.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
