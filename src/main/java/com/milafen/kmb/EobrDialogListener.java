/*
 * Decides where the driver goes after an ELD configuration dialog is clicked. With a device
 * available the screen stays open; without one it leaves for the odometer or log-entry screen, or,
 * during login, for duty-status selection.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

public final class EobrDialogListener extends BaseActivity.BaseDialogClickListener {

    public final EobrConfig activity;

    public EobrDialogListener(EobrConfig activity) {
        // BaseDialogClickListener is an inner class of BaseActivity, so the activity is passed as
        // its enclosing instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        super.onClick(dialog, whichButton);
        EobrConfig activity = this.activity;
        // The inner branch acts only when no device is available; with one, the dialog just closes
        // and configuration stays open.
        if (activity.getController().isEobrAvailable() || !activity.isLoginProcess) {
            if (!activity.getController().isEobrAvailable()) {
                activity.finish();
                if (activity.isOdometerChange) {
                    activity.launchActivity(OdometerCalibration.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    activity.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean(activity.getString(R.string.extra_isloginprocess), activity.isLoginProcess);
            activity.finish();
            activity.launchActivity(SelectDutyStatus.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
        }
    }
}
