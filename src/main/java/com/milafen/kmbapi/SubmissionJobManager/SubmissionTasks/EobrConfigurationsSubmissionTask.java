/*
 * Submits one EOBR configuration as a queued step named after the configuration's identifier.
 * execute calls submitConfiguration with only the configuration and finishes SUCCESSFUL on true.
 * On false it marks RETRYING, tries once more, and ends SUCCESSFUL or FAILED.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.proxydata.EobrConfiguration;

import app.eld.mandate.EobrConfigController;

import app.submission.SubmissionStatus;

import app.logs.LogSession;

public class EobrConfigurationsSubmissionTask extends SubmissionTaskBase {

    public final EobrConfiguration configuration;
    public final EobrConfigController configurationService;

    public EobrConfigurationsSubmissionTask(LogSession credentials, EobrConfigController configurationService, EobrConfiguration configuration) {
        this.configurationService = configurationService;
        this.configuration = configuration;
        // getIdentifier is called during construction, so configuration must be non-null when the
        // task is created.
        this.name = "Eobr Configuration " + configuration.getIdentifier();
    }

    @Override
    public final void execute() {
        this.status = SubmissionStatus.SUBMITTING;

        if (this.configurationService.submitConfiguration(this.configuration)) {
            this.status = SubmissionStatus.SUCCESSFUL;
            return;
        }

        // This is one retry only, with no delay between the two calls; a second false is final.
        this.status = SubmissionStatus.RETRYING;
        if (this.configurationService.submitConfiguration(this.configuration)) {
            this.status = SubmissionStatus.SUCCESSFUL;
        } else {
            this.status = SubmissionStatus.FAILED;
        }

    }
}
