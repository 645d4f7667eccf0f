/*
 * Cancel listener for the roadside data transfer method dialog. It applies only the inherited base
 * click handling, bound to the RoadsideInspectionDataTransferMethod screen.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class RoadsideTransferCancelListener extends BaseActivity.BaseDialogClickListener {
    public RoadsideTransferCancelListener(RoadsideInspectionDataTransferMethod method) {
        method.super();
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
    }
}
