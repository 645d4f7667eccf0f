/*
 * Dialog click listener that switches on kind. Kind 0 returns orientation to the user's choice on
 * a RodsEntryBase. Kind 1 drops the selected dates from the submit list of a SubmitLogsViewOnly's
 * fragment. Any other kind asks the callback of a ConnectivityCheckTask to retry.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import com.milafen.kmb.fragments.SubmitLogsViewOnlyFrag;
import com.milafen.kmb.share.ConnectivityCheckTask;

import app.rules.DutyType;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

public final class SubmitLogsDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public SubmitLogsDialogListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                RodsEntryBase rodsEntryBase = (RodsEntryBase) this.target;
                AtomicReference<DutyType> reference = RodsEntryBase.pendingEvent;
                rodsEntryBase.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                return;
            }
            case 1: {
                SubmitLogsViewOnlyFrag submitLogsViewOnlyFrag = ((SubmitLogsViewOnly) this.target).logsFragment;
                ArrayList arrayList = submitLogsViewOnlyFrag.selectedDates;
                // Each selected date is removed from submitDates; an empty selection leaves
                // submitDates unchanged.
                for (int i = 0; i < arrayList.size(); i++) {
                    submitLogsViewOnlyFrag.submitDates.remove((Date) submitLogsViewOnlyFrag.selectedDates.get(i));
                }
                // The selection is replaced by a new empty list rather than cleared, so any code
                // still holding the old list keeps its entries.
                submitLogsViewOnlyFrag.selectedDates = new ArrayList();
                return;
            }
            default:
                ((ConnectivityCheckTask) this.target).callback.onRetry();
                return;
        }
    }
}
