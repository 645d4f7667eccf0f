/*
 * Dialog button listener that drops any orientation its activity had requested.
 */
package app.eld.mandate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

public final class OrientationResetListener implements DialogInterface.OnClickListener {

	public final Object owner;
	public final Activity activity;

	public OrientationResetListener(Object owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}
	
	/**
	 * Neither the dialog nor the button index is read, so every button behaves the same.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// -1: let the system pick the orientation again
		this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}	
}
