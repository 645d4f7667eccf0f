/*
 * Dialog button listener for the odometer calibration screen. After the base dialog handling, it
 * clears the calibration input field and releases the screen orientation lock.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import com.milafen.kmb.share.BaseActivity;

public final class CalibrationResetDialogListener extends BaseActivity.BaseDialogClickListener {
    public final OdometerCalibration calibration;

    public CalibrationResetDialogListener(OdometerCalibration odometerCalibration) {
        // BaseDialogClickListener is an inner class of BaseActivity, so its constructor needs this
        // activity as the enclosing instance.
        odometerCalibration.super();
        this.calibration = odometerCalibration;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        super.onClick(dialogInterface, i);
        OdometerCalibration odometerCalibration = this.calibration;
        odometerCalibration.binding.input.setText("");
        // SCREEN_ORIENTATION_USER lets the screen rotate again.
        odometerCalibration.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }
}
