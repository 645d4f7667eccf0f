/*
 * Submits a batch of employee log deferrals as a queued step. execute sets SUBMITTING, hands the
 * stored session and list to submitDeferrals, and returns at SUCCESSFUL if it reports true.
 * Otherwise it marks RETRYING and calls submitDeferrals once more, ending SUCCESSFUL or FAILED
 * from that result.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventDeferral;

import app.eld.mandate.EmployeeLogEldEventDeferralController;

import app.submission.SubmissionStatus;

import java.util.ArrayList;
import java.util.List;

import app.logs.LogSession;

public class EmployeeLogEldEventDeferralSubmissionTask extends SubmissionTaskBase {

    public final LogSession credentials;
    public final EmployeeLogEldEventDeferralController deferralService;
    /**
     * Kept as the caller's own list rather than a copy, so its contents at execution time are what
     * both attempts send.
     */
    public final List<EmployeeLogEldEventDeferral> deferrals;

    public EmployeeLogEldEventDeferralSubmissionTask(LogSession credentials, EmployeeLogEldEventDeferralController deferralService, ArrayList<EmployeeLogEldEventDeferral> deferrals) {
        this.credentials = credentials;
        this.deferralService = deferralService;
        this.deferrals = deferrals;
        this.name = "Employee Log Deferrals";
    }

    @Override
    public final void execute() {
        this.status = SubmissionStatus.SUBMITTING;
        if (this.deferralService.submitDeferrals(this.credentials, this.deferrals)) {
            this.status = SubmissionStatus.SUCCESSFUL;
            return;
        }

        // This is the second of at most two attempts; a second false makes FAILED the final
        // status.
        this.status = SubmissionStatus.RETRYING;
        if (this.deferralService.submitDeferrals(this.credentials, this.deferrals)) {
            this.status = SubmissionStatus.SUCCESSFUL;
        } else {
            this.status = SubmissionStatus.FAILED;
        }

    }
}
