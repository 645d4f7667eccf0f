/*
 * Runs a log download as one queued submission step. execute sets SUBMITTING, calls
 * syncWebServices with the stored session and false, and maps the boolean it returns to SUCCESSFUL
 * or FAILED on the inherited status field. It makes a single attempt and has no RETRYING phase.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;

import app.logcontroller.EmployeeLogControllerBase;


import app.logs.LogSession;
import app.logs.ProcessingException;

import app.submission.SubmissionStatus;

public class DownloadLogsSubmissionTask extends SubmissionTaskBase {

    public final LogSession credentials;
    public final EmployeeLogControllerBase downloadService;

    public DownloadLogsSubmissionTask(EmployeeLogControllerBase downloadService, LogSession credentials) {
        this.credentials = credentials;
        this.downloadService = downloadService;
        this.name = "Downloading Logs";
    }

    @Override
    public final void execute() {
        this.status = SubmissionStatus.SUBMITTING;
        // Starts false so that a ProcessingException, which is only printed, leaves the task
        // FAILED rather than SUCCESSFUL.
        boolean result = false;

        try {
            result = this.downloadService.syncWebServices(credentials,false);
        } catch (ProcessingException e) {
            e.printStackTrace();
        }

        if (result) {
            this.status = SubmissionStatus.SUCCESSFUL;
        } else {
            this.status = SubmissionStatus.FAILED;
        }
    }
}
