/*
 * Submits a batch of additional-hours records for ELD events as a queued step. execute marks
 * SUBMITTING, passes the stored session and list to submitAdditionalHours, and returns at
 * SUCCESSFUL on true. Otherwise it switches to RETRYING, repeats the same call once, and ends
 * SUCCESSFUL or FAILED according to that second result.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;

import app.eld.mandate.AdditionalHoursSubmitter;

import app.submission.SubmissionStatus;

import java.util.ArrayList;
import java.util.List;

import app.logs.LogSession;

public class EmployeeLogEldEventAdditionalHoursSubmissionTask extends SubmissionTaskBase {

    public final LogSession credentials;
    public final AdditionalHoursSubmitter additionalHoursService;
    /**
     * This is the caller's list itself, not a copy, so edits made before execute runs change what
     * is submitted.
     */
    public final List<EmployeeLogEldEventAdditionalHours> additionalHours;

    public EmployeeLogEldEventAdditionalHoursSubmissionTask(LogSession credentials, AdditionalHoursSubmitter additionalHoursService, ArrayList<EmployeeLogEldEventAdditionalHours> additionalHours) {
        this.credentials = credentials;
        this.additionalHoursService = additionalHoursService;
        this.additionalHours = additionalHours;
        this.name = "Employee Log Eld Event Additional Hours";
    }

    @Override
    public final void execute() {
        this.status = SubmissionStatus.SUBMITTING;

        if (this.additionalHoursService.submitAdditionalHours(this.credentials, this.additionalHours)) {
            this.status = SubmissionStatus.SUCCESSFUL;
            return;
        }

        // status reads RETRYING for as long as the second call runs, which tells it apart from the
        // first attempt. There is no delay between the two calls.
        this.status = SubmissionStatus.RETRYING;
        if (this.additionalHoursService.submitAdditionalHours(this.credentials, this.additionalHours)) {
            this.status = SubmissionStatus.SUCCESSFUL;
        } else {
            this.status = SubmissionStatus.FAILED;
        }

    }
}
