/*
 * Submits a batch of ELD malfunction registries as one queued step. execute sets SUBMITTING and
 * calls submitEldMalfunctionRegistries with the stored session and list, stopping at SUCCESSFUL
 * when it returns true. On false it marks RETRYING and makes exactly one more identical call,
 * which decides between SUCCESSFUL and FAILED.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.proxydata.EldMalfunctionRegistry;

import app.eld.mandate.EldMalfunctionSubmitter;

import app.submission.SubmissionStatus;

import java.util.ArrayList;
import java.util.List;

import app.logs.LogSession;

public class EldMalfunctionRegistrySubmissionTask extends SubmissionTaskBase {

    public final LogSession credentials;
    public final EldMalfunctionSubmitter registryService;
    /**
     * The list is held by reference and not copied, so whatever the caller's list contains when
     * execute runs is what gets sent, on both attempts.
     */
    public final List<EldMalfunctionRegistry> registries;

    public EldMalfunctionRegistrySubmissionTask(LogSession credentials, EldMalfunctionSubmitter registryService, ArrayList<EldMalfunctionRegistry> registries) {
        this.credentials = credentials;
        this.registryService = registryService;
        this.registries = registries;
        this.name = "Eld Malfunction Registries";
    }

    @Override
    public final void execute() {
        this.status = SubmissionStatus.SUBMITTING;

        if (this.registryService.submitEldMalfunctionRegistries(this.credentials, this.registries)) {
            this.status = SubmissionStatus.SUCCESSFUL;
            return;
        }

        // This is the second and last attempt, so a false result here is final.
        this.status = SubmissionStatus.RETRYING;
        if (this.registryService.submitEldMalfunctionRegistries(this.credentials, this.registries)) {
            this.status = SubmissionStatus.SUCCESSFUL;
        } else {
            this.status = SubmissionStatus.FAILED;
        }

    }
}
