/*
 * Confirm-button handler for the day one deferral dialog. It runs the base click handling first,
 * then starts a CreateDeferralTask on the owning ViewLog. The task gets the log, the deferral
 * type's value and the minutes that were captured when the dialog was built.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.proxydata.EmployeeLog;

import app.rules.CddDeferral;

public final class DayOneDeferralConfirmListener extends BaseActivity.BaseDialogClickListener {
    public final ViewLog log;
    public final EmployeeLog employeeLog;
    public final CddDeferral deferral;
    public final int deferralMinutes;

    public DayOneDeferralConfirmListener(ViewLog log, EmployeeLog employeeLog, CddDeferral deferral, int deferralMinutes) {
        // log.super() makes the ViewLog the enclosing instance of the inner base listener class.
        log.super();
        this.log = log;
        this.employeeLog = employeeLog;
        this.deferral = deferral;
        this.deferralMinutes = deferralMinutes;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);

        new ViewLog.CreateDeferralTask(log).execute(employeeLog, Integer.valueOf(deferral.value), Integer.valueOf(deferralMinutes));
    }

}
