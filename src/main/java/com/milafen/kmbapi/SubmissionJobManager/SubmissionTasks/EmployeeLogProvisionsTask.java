/*
 * Turns a readiness check into a queued step. execute asks the handler isReady up to twice, ending
 * SUCCESSFUL on the first true and FAILED if both checks return false.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;

import app.datastore.LogEventHandler;

import app.submission.SubmissionStatus;

public class EmployeeLogProvisionsTask extends SubmissionTaskBase {

    public final LogEventHandler provider;

    public EmployeeLogProvisionsTask(LogEventHandler provider) {
        this.provider = provider;
        // The name is computed once here from the period's description and is not refreshed when
        // execute runs. provider must be non-null when the task is built.
        this.name = "Special Driving for " + provider.getPeriod().description;
    }

    @Override
    public final void execute() {
        this.status = SubmissionStatus.SUBMITTING;

        if (this.provider.isReady()) {
            this.status = SubmissionStatus.SUCCESSFUL;
            return;
        }

        this.status = SubmissionStatus.RETRYING;
        if (this.provider.isReady()) {
            this.status = SubmissionStatus.SUCCESSFUL;
        } else {
            this.status = SubmissionStatus.FAILED;
        }

    }
}
