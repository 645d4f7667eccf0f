/*
 * Dialog button listener for the data transfer selection screen that, after the base click
 * handling, opens CertifyLogs with the screen's workflow code as an argument.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

public final class DataTransferSelectionDialogListener extends BaseActivity.BaseDialogClickListener {
    public final RoadsideInspectionDataTransferSelection selection;

    public DataTransferSelectionDialogListener(RoadsideInspectionDataTransferSelection selection) {
        selection.super();
        this.selection = selection;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        super.onClick(dialog, id);

        RoadsideInspectionDataTransferSelection dataTransfer = selection;

        // The workflow was fixed when the screen was built.
        Bundle args = new Bundle();
        // The key is the text of the data_transfer_workflow string resource, so the receiving side
        // must read it with that same resource text. The value is the workflow type's code.
        args.putInt(dataTransfer.getString(R.string.data_transfer_workflow), dataTransfer.workflowType.code);

        // FLAG_ACTIVITY_CLEAR_TOP is passed together with the argument bundle.
        dataTransfer.launchActivity(CertifyLogs.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, args);
    }
}
