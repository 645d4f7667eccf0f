/*
 * Dialog click handler that hands control to ViewLog.submitDayOneDeferral, which builds and shows
 * the day one deferral confirmation.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class DayOneDeferralDialogListener extends BaseActivity.BaseDialogClickListener {
    public final ViewLog log;

    public DayOneDeferralDialogListener(ViewLog log) {
        log.super();
        this.log = log;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        log.submitDayOneDeferral();
    }

}
