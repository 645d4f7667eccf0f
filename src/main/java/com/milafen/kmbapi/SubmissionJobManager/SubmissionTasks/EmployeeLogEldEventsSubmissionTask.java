/*
 * Submits one employee log through the continuous-log path as a queued step. execute sets
 * SUBMITTING and calls submitContinuousLog with the stored session and log, returning at
 * SUCCESSFUL on true. On false it marks RETRYING, makes one more identical call, and ends
 * SUCCESSFUL or FAILED.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.proxydata.EmployeeLog;

import app.eld.mandate.LogSubmitter;

import app.submission.SubmissionStatus;

import app.logs.LogSession;

public class EmployeeLogEldEventsSubmissionTask extends SubmissionTaskBase {

    public final LogSession credentials;
    public final LogSubmitter eldEventsService;
    /**
     * This is a single log rather than a list, and the same object is passed on both attempts.
     */
    public final EmployeeLog employeeLog;

    public EmployeeLogEldEventsSubmissionTask(LogSubmitter eldEventsService, LogSession credentials, EmployeeLog employeeLog) {
        this.credentials = credentials;
        this.eldEventsService = eldEventsService;
        this.employeeLog = employeeLog;
        this.name = "Employee Log Eld Events Continuous Submission";
    }

    @Override
    public final void execute() {
        this.status = SubmissionStatus.SUBMITTING;

        if (this.eldEventsService.submitContinuousLog(this.credentials, this.employeeLog)) {
            this.status = SubmissionStatus.SUCCESSFUL;
            return;
        }

        // This is the final attempt; status stays RETRYING until it returns.
        this.status = SubmissionStatus.RETRYING;
        if (this.eldEventsService.submitContinuousLog(this.credentials, this.employeeLog)) {
            this.status = SubmissionStatus.SUCCESSFUL;
        } else {
            this.status = SubmissionStatus.FAILED;
        }

    }
}
