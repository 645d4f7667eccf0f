/*
 * Connectivity-check callback for the CertifyLogs screen. Once connected, it goes straight to
 * submission when no dates are selected, or asks for acknowledgement when dates are selected. A
 * retry either submits again or reports the connection failure, depending on the session's
 * direct-certification flag. Exit leaves the screen.
 */
package com.milafen.kmb;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.ConnectivityCheckTask;
import com.milafen.kmbui.R;

import app.state.SessionState;

public final class CertifyLogsCallback implements ConnectivityCheckTask.ConnectivityCallback {
    public final CertifyLogs logs;
    public CertifyLogsCallback(CertifyLogs activity) {
        this.logs = activity;
    }

    @Override
    public void onRetry() {
        if (SessionState.getInstance().directCertification) {
            logs.submitCertification();
        } else {
            logs.handleConnectionFailure();
        }
    }

    @Override
    public BaseActivity getActivity() {
        return logs;
    }

    @Override
    public void onExit() {
        logs.leaveScreen();
    }

    @Override
    public void onConnected() {
        // With no selected dates there is nothing to acknowledge, so the dialog is skipped.
        // Otherwise the agree and not-ready buttons get CertifyConfirmListener and
        // CertifyCancelListener, both bound to this screen.
        if (logs.viewModel.selectedDates.isEmpty()) {
            if (SessionState.getInstance().directCertification) {
                logs.submitCertification();
            } else {
                logs.goToSubmissionList();
            }
        } else {
            logs.showConfirmDialog(logs, R.string.lblcertifymessagetitle, logs.getString(R.string.lblcertificationacknowledge),
                    R.string.btncertifyagree, new CertifyConfirmListener(logs), R.string.btnCertifyNotReady, new CertifyCancelListener(logs));
        }
    }
}
