package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

/**
 * Dialog listener that clears the odometer entry and frees screen rotation after the base click
 * handling.
 */
public final class CalibrationResetDialogListener extends BaseActivity.BaseDialogClickListener {
    public final OdometerCalibration calibration;

    public CalibrationResetDialogListener(OdometerCalibration odometerCalibration) {
        odometerCalibration.super();
        this.calibration = odometerCalibration;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        super.onClick(dialogInterface, i);
        OdometerCalibration odometerCalibration = this.calibration;
        odometerCalibration.binding.input.setText("");
        // 2 is ActivityInfo.SCREEN_ORIENTATION_USER, so the screen may rotate again.
        odometerCalibration.setRequestedOrientation(2);
    }
}
