/*
 * Dialog click listener that switches on kind. Kind 0 casts the activity to Logout and opens a
 * yes/no dialog about log edits that are waiting for review. Any other kind sets the activity's
 * orientation to SCREEN_ORIENTATION_UNSPECIFIED, which leaves it to the system.
 */
package com.milafen.kmb;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final AsyncTask task;
    public final Activity activity;

    public DialogActionListener(AsyncTask asyncTask, Activity activity, int kind) {
        this.kind = kind;
        this.task = asyncTask;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                BaseActivity context = (Logout) this.activity;
                // Yes goes to a NavigationClickListener and No goes to a ConfirmClickListener,
                // each built with kind 0 on the same activity.
                context.showConfirmDialog(R.string.lblreviewlogedits, R.string.lblYouHaveReviewLogEdits, R.string.btnyes, new NavigationClickListener(context, 0), R.string.btnno, new ConfirmClickListener(context, 0));
                return;
            }
            default: {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                return;
            }
        }
    }
}
