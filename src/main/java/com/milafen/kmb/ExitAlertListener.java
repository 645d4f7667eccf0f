/*
 * Closes the certify screen once the user dismisses the retry-later message, reaching the activity
 * through the RetryLaterListener that created this listener.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class ExitAlertListener extends BaseActivity.BaseDialogClickListener {
    public final RetryLaterListener retryLaterListener;

    public ExitAlertListener(RetryLaterListener retryLaterListener) {
        retryLaterListener.activity.super();
        this.retryLaterListener = retryLaterListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        retryLaterListener.activity.finish();
        super.onClick(dialog, which);
    }
}
