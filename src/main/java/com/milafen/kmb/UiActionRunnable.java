/*
 * Runnable whose kind picks one UI step on its target. Kind 0 runs the data transfer test and then
 * queues a status-view update, kind 1 hides the EldEventEdit progress indicator, and kind 2
 * redraws every open tracked dialog. Any other kind clears the EldEventEditFrag text input. Kind 0
 * chains to EventActionRunnable kind 0, which calls transferStatusView.update().
 */
package com.milafen.kmb;

import android.app.Dialog;
import android.content.DialogInterface;

import com.milafen.kmb.fragments.EldEventEditFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.TrackedDialog;

import java.util.ArrayList;
import java.util.Iterator;

import app.eld.mandate.DataTransferTest;

public final class UiActionRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public UiActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AdminDataTransferStatus status = (AdminDataTransferStatus) target;
                // "Run test": the data transfer test runs now, due or not (off the UI thread; its
                // request goes to the web service), then the status view is updated.
                ((DataTransferTest) status.getController()).startTest(true);
                // The view update is posted to the UI thread because this run may be on another
                // thread.
                status.runOnUiThread(new EventActionRunnable(status, 0));
                break;
            }
            case 1:
                ((EldEventEdit) target).showProgress(false);
                break;
            case 2: {
                RodsEntryBase instance = (RodsEntryBase) target;
                ArrayList<TrackedDialog> arrayList = BaseActivity.openDialogs;
                // A null or empty static list means there are no tracked dialogs, so nothing is
                // done.
                if (arrayList != null && (!arrayList.isEmpty())) {
                    // Hide and show each open dialog again so it is redrawn
                    Iterator<TrackedDialog> it = BaseActivity.openDialogs.iterator();
                    while (it.hasNext()) {
                        DialogInterface dialog = it.next().dialog;
                        // Entries whose dialog is null, or is not a Dialog, are skipped, because
                        // hide and show are Dialog methods.
                        if (dialog != null && (dialog instanceof Dialog)) {
                            Dialog openDialog = (Dialog) dialog;
                            openDialog.hide();
                            openDialog.show();
                        }
                    }
                    break;
                }
                break;
            }
            default:
                ((EldEventEditFrag) target).binding.textInput.setText("");
                break;
        }
    }
}
