/*
 * Dialog click listener that, depending on sendNow, either submits logs right away or goes to the
 * submission list, and then dismisses the dialog. With sendNow set, it flags the session and
 * starts a SubmitLogsTask stamped with the current home-terminal clock time. Otherwise it opens
 * SubmissionListActivity with an exit flag in the extras.
 */
package com.milafen.kmb.share;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.milafen.kmb.SubmissionListActivity;
import com.milafen.kmbui.R;

import java.util.Date;

import app.eld.mandate.LogEntryController;
import app.state.SessionState;

public final class SubmitOrExitClickListener implements DialogInterface.OnClickListener {
    public final boolean sendNow;
    public final BaseActivity activity;

    public SubmitOrExitClickListener(BaseActivity activity, boolean sendNow) {
        this.activity = activity;
        this.sendNow = sendNow;
    }

    public final void onClick(DialogInterface dialog, int which) {
        BaseActivity baseActivity = this.activity;
        boolean sendNow = this.sendNow;
        baseActivity.getClass();
        if (sendNow) {
            SessionState.getInstance().sendNowRequested = true;
            LogEntryController logEntryController = new LogEntryController();
            Date date = logEntryController.getCurrentClockHomeTerminalTime();
            baseActivity.new SubmitLogsTask(true, "Now", null, date, 1, "").execute(new Void[0]);
        } else {
            Bundle bundle = new Bundle();
            // The extras key is the text of the exit string resource, and its value is true.
            bundle.putBoolean(baseActivity.getString(R.string.exit), true);
            // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing submission list
            // are cleared.
            baseActivity.launchActivity(SubmissionListActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
        }

        dialog.dismiss();
    }
}
