/*
 * Dialog click listener that, after the base handling, opens RodsNewStatus with an extra set to
 * true. The extra's key is read from a string resource at click time.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.os.Bundle;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

public final class OnDutyStatusClick  extends BaseActivity.BaseDialogClickListener {
    public final EDVIRInspectionListActivity activity;

    @Override
	public final void onClick(DialogInterface record, int w) {
		super.onClick(record, w);
		Bundle extras = new Bundle();
        boolean isSelectingOnDutyStatusForVehicleInspection = true;
        extras.putBoolean(this.activity.getString(R.string.extra_isSelectingOnDutyStatusForVehicleInspection), isSelectingOnDutyStatusForVehicleInspection);
		this.activity.launchActivity(RodsNewStatus.class, extras);
    }

    public OnDutyStatusClick(EDVIRInspectionListActivity activity)
	{
		// BaseDialogClickListener is an inner class of BaseActivity, so the activity serves as its
		// enclosing instance.
		activity.super();
		this.activity = activity;
	}
}
