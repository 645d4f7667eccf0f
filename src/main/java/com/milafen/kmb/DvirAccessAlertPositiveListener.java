package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

/**
 * Access alert of the DVIR list (log not on duty): the driver goes on to the list.
 */
public final class DvirAccessAlertPositiveListener extends BaseActivity.BaseDialogClickListener {
    public final EDVIRInspectionListActivity activity;

    public DvirAccessAlertPositiveListener(EDVIRInspectionListActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The driver goes on to the inspections although the log is not on duty.
        activity.showListFragment();
        super.onClick(dialog, which);
    }
}
