/*
 * Submits a list of employee log revisions through submitUnidentifiedEvents, which takes only the
 * list and no session. execute sets SUBMITTING and returns at SUCCESSFUL if the call reports true.
 * Otherwise it marks RETRYING, repeats the call once, and ends SUCCESSFUL or FAILED from the
 * second result.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.proxydata.EmployeeLogRevision;

import app.eld.mandate.UnidentifiedEventSubmitter;

import app.submission.SubmissionStatus;

import java.util.List;

public class EmployeeLogRevisionSubmissionTask extends SubmissionTaskBase {

    public final UnidentifiedEventSubmitter revisionService;
    /**
     * Held by reference, so the list's contents at execution time are what is sent.
     */
    public final List<EmployeeLogRevision> revisions;

    public EmployeeLogRevisionSubmissionTask(UnidentifiedEventSubmitter revisionService, List<EmployeeLogRevision> revisions) {
        this.revisionService = revisionService;
        this.revisions = revisions;
        this.name = "Employee Log Revision Submission";
    }

    @Override
    public final void execute() {
        this.status = SubmissionStatus.SUBMITTING;
        if (this.revisionService.submitUnidentifiedEvents(this.revisions)) {
            this.status = SubmissionStatus.SUCCESSFUL;
            return;
        }

        // This is the one and only retry.
        this.status = SubmissionStatus.RETRYING;
        if (this.revisionService.submitUnidentifiedEvents(this.revisions)) {
            this.status = SubmissionStatus.SUCCESSFUL;
        } else {
            this.status = SubmissionStatus.FAILED;
        }

    }
}
