/*
 * Dialog button listener for the roadside inspection data transfer screen; after the base click
 * handling it starts that screen's submission list.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class DataTransferCancelListener extends BaseActivity.BaseDialogClickListener {
    public final RoadsideInspectionDataTransferSelection selection;

    public DataTransferCancelListener(RoadsideInspectionDataTransferSelection selection) {
        // The selection screen becomes the enclosing instance of the inner
        // BaseDialogClickListener.
        selection.super();
        this.selection = selection;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        super.onClick(dialog, id);

        RoadsideInspectionDataTransferSelection dataTransfer = selection;

        dataTransfer.startSubmissionList();
    }
}
