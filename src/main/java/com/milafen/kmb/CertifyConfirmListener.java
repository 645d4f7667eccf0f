/*
 * Handles the agree button of the certification dialog. If the session is set for direct
 * certification, it submits right away. Otherwise it prepares logs for the selected dates and
 * opens the submission list. In both cases it then restores the second button.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import app.state.SessionState;
import com.milafen.kmb.share.BaseActivity;

public final class CertifyConfirmListener extends BaseActivity.BaseDialogClickListener {
    public final CertifyLogs logs;
    public CertifyConfirmListener(CertifyLogs activity) {
        activity.super();
        this.logs = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clicks are turned off while the submission work starts, so a second tap cannot start it
        // again. Both states are restored below once those calls return.
        logs.binding.secondButton.setClickable(false);
        if (SessionState.getInstance().directCertification ){
            logs.submitCertification();
        } else  {
            this.logs.prepareLogs(this.logs.viewModel.selectedDates);
            logs.goToSubmissionList();
        }
        logs.binding.secondButton.setEnabled(true);
        logs.binding.secondButton.setClickable(true);
        super.onClick(dialog, which);
    }
}
