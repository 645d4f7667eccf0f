/*
 * Dialog click listener made from a RodsEntryBase.UnitDvirLoadTask. On click it clears the current
 * user's manual-entry flag, then opens the EDVIR inspection list activity with the id of the
 * task's unit in the bundle. Base dialog click handling runs last.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.os.Bundle;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

import app.rules.DutyType;
import app.state.SessionState;

import java.util.concurrent.atomic.AtomicReference;

public final class EdvirListDialogListener extends BaseActivity.BaseDialogClickListener {
    public final RodsEntryBase.UnitDvirLoadTask handler;

    public EdvirListDialogListener(RodsEntryBase.UnitDvirLoadTask unitDvirLoadTask) {
        unitDvirLoadTask.outer.super();
        this.handler = unitDvirLoadTask;
    }

    @Override // com.milafen.kmb.share.BaseActivity.BaseDialogClickListener, android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        SessionState.getInstance().getCurrentUser().isManualEntry = false;
        Bundle bundle = new Bundle();
        RodsEntryBase.UnitDvirLoadTask unitDvirLoadTask = this.handler;
        // The extra key is read from a string resource; its value is the unit id of the task.
        bundle.putString(unitDvirLoadTask.outer.getString(R.string.edvir_extra_currentlySelectedUnitId), unitDvirLoadTask.unit.getUnitId());
        BaseActivity baseActivity = unitDvirLoadTask.outer;
        AtomicReference<DutyType> reference = RodsEntryBase.pendingEvent;
        baseActivity.launchActivity(EDVIRInspectionListActivity.class, bundle);
        // Base handling runs only after the launch call.
        super.onClick(dialog, which);
    }
}
