/*
 * Submits a batch of event data records as one step of a submission job. execute sets SUBMITTING
 * and passes the list to submitEventDataRecords, returning at SUCCESSFUL on true. On false it
 * marks RETRYING and repeats the call once, and that second result chooses SUCCESSFUL or FAILED.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.proxydata.EventDataRecord;

import app.eld.mandate.EventDataRecordService;

import app.submission.SubmissionStatus;

import java.util.ArrayList;
import java.util.List;

import app.logs.LogSession;

public class EventDataRecordsSubmissionTask extends SubmissionTaskBase {

    public final EventDataRecordService eventDataRecordService;
    /**
     * This is the caller's list, not a copy, so both attempts send whatever it holds when execute
     * runs.
     */
    public final List<EventDataRecord> eventDataRecords;

    public EventDataRecordsSubmissionTask(LogSession credentials, EventDataRecordService eventDataRecordService, ArrayList<EventDataRecord> eventDataRecords) {
        this.eventDataRecordService = eventDataRecordService;
        this.eventDataRecords = eventDataRecords;
    }

    @Override
    public final void execute() {
        this.status = SubmissionStatus.SUBMITTING;

        if (this.eventDataRecordService.submitEventDataRecords(this.eventDataRecords)) {
            this.status = SubmissionStatus.SUCCESSFUL;
            return;
        }

        // A second false result leaves FAILED as the final status.
        this.status = SubmissionStatus.RETRYING;
        if (this.eventDataRecordService.submitEventDataRecords(this.eventDataRecords)) {
            this.status = SubmissionStatus.SUCCESSFUL;
        } else {
            this.status = SubmissionStatus.FAILED;
        }

    }
}
