/*
 * Handles the retry-later choice on the failed-submission dialog. It shows a second message with
 * the same title and, through ExitAlertListener, closes the activity when that message is
 * dismissed.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

public final class RetryLaterListener extends BaseActivity.BaseDialogClickListener {
    public final EDVIRInspectionCertifyActivity activity;

    public RetryLaterListener(EDVIRInspectionCertifyActivity activity) {
        // BaseDialogClickListener is an inner class of BaseActivity, so the enclosing activity
        // instance is supplied explicitly.
        activity.super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showMessageDialog(
                activity,
                activity.getString(R.string.edvir_submission_failed_alert_title),
                activity.getString(R.string.edvir_submission_failed_alert_message_2),
                new ExitAlertListener(this));
        super.onClick(dialog, which);
    }
}
