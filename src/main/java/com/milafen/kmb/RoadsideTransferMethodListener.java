/*
 * Starts the roadside data transfer task when its dialog button is clicked.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class RoadsideTransferMethodListener extends BaseActivity.BaseDialogClickListener {
    public final RoadsideInspectionDataTransferMethod method;
    public RoadsideTransferMethodListener(RoadsideInspectionDataTransferMethod method) {
        method.super();
        this.method = method;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The transfer task starts before the base click handling runs, which is the reverse of
        // the order most listeners here use.
        method.startTransferTask();
        super.onClick(dialog, which);
    }
}
