/*
 * Submits one locally held employee log as a queued step named after the log's date. execute calls
 * submitLocalLog with the stored session and log and finishes SUCCESSFUL on true. Otherwise it
 * marks RETRYING, calls once more, and ends SUCCESSFUL or FAILED from that second result.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;

import app.eld.mandate.LogSubmitter;

import app.submission.SubmissionStatus;

import java.io.Serializable;

import app.logs.LogSession;

public class EmployeeLogSubmissionTask extends SubmissionTaskBase implements Serializable {

    public final EmployeeLog employeeLog;
    public final LogSession credentials;
    public final LogSubmitter logService;

    public EmployeeLogSubmissionTask(LogSubmitter logService, LogSession credentials, EmployeeLog employeeLog) {
        super();
        this.employeeLog = employeeLog;
        this.credentials = credentials;
        // The label is formatted once here from the log date. employeeLog must already be
        // non-null, because getLogDate is called on it immediately.
        this.name = "Employee Log for " + DateFormats.DATE_FORMAT.format(employeeLog.getLogDate());
        this.logService = logService;
    }

    @Override
    public final void execute() {
        this.status = SubmissionStatus.SUBMITTING;

        if (this.logService.submitLocalLog(this.credentials, this.employeeLog)) {
            this.status = SubmissionStatus.SUCCESSFUL;
            return;
        }

        // This is the second and last attempt, made right away with the same session and log.
        this.status = SubmissionStatus.RETRYING;
        if (this.logService.submitLocalLog(this.credentials, this.employeeLog)) {
            this.status = SubmissionStatus.SUCCESSFUL;
        } else {
            this.status = SubmissionStatus.FAILED;
        }

    }
}
