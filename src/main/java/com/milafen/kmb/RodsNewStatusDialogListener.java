/*
 * Starts the new-status save when a dialog button is clicked. It calls startSave directly and does
 * not invoke the base class onClick.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class RodsNewStatusDialogListener extends BaseActivity.BaseDialogClickListener {

    public final RodsNewStatus status;

    public RodsNewStatusDialogListener(RodsNewStatus status) {
        status.super();
        this.status = status;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                        int which) {
    	
        
        status.startSave();
    }
}
