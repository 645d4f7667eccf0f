/*
 * Submits a batch of ELD operating-zone records as one step of a submission job. execute marks
 * SUBMITTING and calls submitOperatingZones with the stored session and list, ending SUCCESSFUL on
 * true. On false it sets RETRYING and repeats the call once, and that result alone chooses
 * SUCCESSFUL or FAILED.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;

import app.eld.mandate.OperatingZoneSync;

import app.submission.SubmissionStatus;

import java.util.ArrayList;
import java.util.List;

import app.logs.LogSession;

public class EmployeeLogEldEventOperatingZoneSubmissionTask extends SubmissionTaskBase {

    public final LogSession credentials;
    public final OperatingZoneSync operatingZoneService;
    /**
     * This is a reference to the caller's list, not a snapshot, so additions or removals before
     * execute are included in the submission.
     */
    public final List<EmployeeLogEldEventOperatingZone> operatingZones;

    public EmployeeLogEldEventOperatingZoneSubmissionTask(LogSession credentials, OperatingZoneSync operatingZoneService, ArrayList<EmployeeLogEldEventOperatingZone> operatingZones) {
        this.credentials = credentials;
        this.operatingZoneService = operatingZoneService;
        this.operatingZones = operatingZones;
        this.name = "Employee Eld Event Operating Zones";
    }

    @Override
    public final void execute() {
        this.status = SubmissionStatus.SUBMITTING;
        if (this.operatingZoneService.submitOperatingZones(this.credentials, this.operatingZones)) {
            this.status = SubmissionStatus.SUCCESSFUL;
            return;
        }

        // This is the single retry; it has no backoff and no further attempts, so a failure here
        // ends the task as FAILED.
        this.status = SubmissionStatus.RETRYING;
        if (this.operatingZoneService.submitOperatingZones(this.credentials, this.operatingZones)) {
            this.status = SubmissionStatus.SUCCESSFUL;
        } else {
            this.status = SubmissionStatus.FAILED;
        }

    }
}
