/*
 * Starts a new odometer calibration task from a dialog button, after the base click handling, and
 * then returns the screen orientation to the user's preference.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import com.milafen.kmb.share.BaseActivity;

public final class OrientationDialogListener extends BaseActivity.BaseDialogClickListener {


	public final OdometerCalibration calibration;

	public OrientationDialogListener(OdometerCalibration calibration) {
		calibration.super();
		this.calibration = calibration;
	}

	@Override
    public final void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);

        // A new inner calibration task of the activity is created and executed on each click.
        calibration.new CalibrationTask().execute();
        calibration.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }
}
