package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class RodsEntryRetryListener extends BaseActivity.BaseDialogClickListener {
    public final RodsEntryDownloadTask downloadTask;

    public RodsEntryRetryListener(RodsEntryDownloadTask downloadTask) {
        // The outer instance is the task's activity. A click then clears the dialog and
        // opens the user switch on the calling thread.
        downloadTask.base.super();
        this.downloadTask = downloadTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // Then the dialog is forgotten and, while the screen runs, the user switch opens.
        RodsEntryBase base = this.downloadTask.base;
        base.legacyDialog = null;
        if (base.isRunning()) {
            base.launchActivity(SwitchUser.class);
        }
    }
}
