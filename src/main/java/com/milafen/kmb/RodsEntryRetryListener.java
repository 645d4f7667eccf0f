package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class RodsEntryRetryListener extends BaseActivity.BaseDialogClickListener {
    public final RodsEntryDownloadTask downloadTask;

    public RodsEntryRetryListener(RodsEntryDownloadTask downloadTask) {
        // The outer instance is the task's activity. The click then runs DialogActionRunnable kind
        // 1 directly on the calling thread.
        downloadTask.base.super();
        this.downloadTask = downloadTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        new DialogActionRunnable(this, 1).run();
    }
}
