/*
 * Dialog click listener that runs the base handling and then tells the roadside inspection
 * ModeSwitchTask to navigate. It passes the boolean fixed when the listener was built.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class RoadsideInspectionFlagListener extends BaseActivity.BaseDialogClickListener {
    public final RoadsideInspection.ModeSwitchTask inspection;
    public final boolean flag;
    public RoadsideInspectionFlagListener(RoadsideInspection.ModeSwitchTask inspection, boolean flag) {
        // The base listener is bound to the task's activity rather than the task, because the
        // inner base class needs an activity as its outer instance.
        inspection.activity.super();
        this.inspection = inspection;
        this.flag = flag;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        super.onClick(dialog, id);
        inspection.navigateAfterSwitch(flag);
    }
}
