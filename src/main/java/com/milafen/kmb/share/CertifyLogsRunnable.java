/*
 * When run, shows a yes/no confirm dialog telling the user that logs on the device need
 * certifying. The caller's yes and no listeners are each wrapped in a BaseDialogClickListener of
 * the stored activity. On a click, the base listener's onClick runs first, and then the caller's
 * listener gets the same dialog and button.
 */
package com.milafen.kmb.share;

import android.content.DialogInterface;

import com.milafen.kmbui.R;

public final class CertifyLogsRunnable implements Runnable {
    public final DialogInterface.OnClickListener noListener;
    public final BaseActivity activity;
    public final DialogInterface.OnClickListener yesListener;

    public CertifyLogsRunnable(BaseActivity activity, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        this.activity = activity;
        this.yesListener = yesListener;
        this.noListener = noListener;
    }

    public final void run() {
        BaseActivity activity = this.activity;
        int title = R.string.lblcertifyrecertifymessagetitle;
        String message = this.activity.getString(R.string.lblYouHavLogsOnYourDeviceThatNeedCertifying);
        int yesButton = R.string.btnyes;
        // Built with activity.new because BaseDialogClickListener is an inner class of
        // BaseActivity, so the stored activity becomes its enclosing instance.
        BaseActivity.BaseDialogClickListener yesListener = this.activity.new BaseDialogClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                super.onClick(dialog, which);
                CertifyLogsRunnable.this.yesListener.onClick(dialog, which);
            }
        };

        int noButton = R.string.btnno;
        BaseActivity.BaseDialogClickListener noListener = activity.new BaseDialogClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                super.onClick(dialog, which);
                CertifyLogsRunnable.this.noListener.onClick(dialog, which);
            }
        };

        // The title and button labels go over as resource ids, while the message goes over as a
        // string already resolved.
        activity.showConfirmDialog(activity, title, message, yesButton, yesListener, noButton, noListener);
    }
}
