/*
 * Sends a batch of ELD cycle changes as one step of a submission job. execute sets SUBMITTING and
 * calls submitCycleChanges with the stored session and list, finishing SUCCESSFUL on true. A false
 * result moves status to RETRYING and triggers one identical retry, whose outcome sets SUCCESSFUL
 * or FAILED.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;

import app.eld.mandate.CycleChangeSubmitter;

import app.submission.SubmissionStatus;

import java.util.ArrayList;
import java.util.List;

import app.logs.LogSession;

public class EmployeeLogEldEventCycleChangeSubmissionTask extends SubmissionTaskBase {

    public final LogSession credentials;
    public final CycleChangeSubmitter cycleChangeService;
    /**
     * Stored by reference, so the same list object, with its contents as of execution, is sent on
     * both tries.
     */
    public final List<EmployeeLogEldEventCycleChange> cycleChanges;

    public EmployeeLogEldEventCycleChangeSubmissionTask(LogSession credentials, CycleChangeSubmitter cycleChangeService, ArrayList<EmployeeLogEldEventCycleChange> cycleChanges) {
        this.credentials = credentials;
        this.cycleChangeService = cycleChangeService;
        this.cycleChanges = cycleChanges;
        this.name = "Employee Eld Event Cycle Changes";
    }

    @Override
    public final void execute() {
        this.status = SubmissionStatus.SUBMITTING;

        if (this.cycleChangeService.submitCycleChanges(this.credentials, this.cycleChanges)) {
            this.status = SubmissionStatus.SUCCESSFUL;
            return;
        }

        // This is the only retry, so two false results in a row leave the task FAILED.
        this.status = SubmissionStatus.RETRYING;
        if (this.cycleChangeService.submitCycleChanges(this.credentials, this.cycleChanges)) {
            this.status = SubmissionStatus.SUCCESSFUL;
        } else {
            this.status = SubmissionStatus.FAILED;
        }

    }
}
