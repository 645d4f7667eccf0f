/*
 * Handles a dialog button by running the base click handling and then cancelling the dialog; the
 * DeviceDiscovery activity is bound as its enclosing instance.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class CancelDialogListener extends BaseActivity.BaseDialogClickListener {
    public CancelDialogListener(DeviceDiscovery deviceDiscovery) {
        // The qualified super call is needed because BaseDialogClickListener is an inner class of
        // BaseActivity.
        deviceDiscovery.super();
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        super.onClick(dialogInterface, i);
        dialogInterface.cancel();
    }
}
