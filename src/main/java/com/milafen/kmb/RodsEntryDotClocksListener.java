/*
 * Dialog click listener that, after the base handling, uses the stored BusEvent to decide whether
 * the RodsEntryBase screen may open DOTClocks or should refresh its duty status.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

import app.rules.BusEvent;

public final class RodsEntryDotClocksListener extends BaseActivity.BaseDialogClickListener {
    public final RodsEntryBase base;
    public final BusEvent entry;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // DOTClocks opens only when driving should start and the clocks should show. Otherwise
        // nothing else happens.
        if (this.base.shouldStartDriving(this.entry)) {
            if (this.base.shouldShowDotClocks()) {
                this.base.launchActivity(DOTClocks.class);
                return;
            }
            return;
        }
        // This runs only when shouldStartDriving is false, and the refresh is passed false.
        this.base.refreshDutyStatus(false);
    }

    public RodsEntryDotClocksListener(RodsEntryBase base, BusEvent entry) {
        // The base screen is the enclosing instance that the inner base listener class requires.
        base.super();
        this.base = base;
        this.entry = entry;
    }
}
