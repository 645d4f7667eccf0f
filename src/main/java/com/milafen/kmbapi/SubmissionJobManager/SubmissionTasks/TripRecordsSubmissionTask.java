/*
 * Submits a list of trip records through a TripRecordController, allowing one retry. The final
 * outcome is written to the inherited status field.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import app.eld.mandate.TripRecordController;

import app.logs.LogSession;

import app.submission.SubmissionStatus;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.proxydata.TripRecord;

import java.util.ArrayList;
import java.util.List;

public class TripRecordsSubmissionTask extends SubmissionTaskBase
{
    public final List<TripRecord> records;
    public final TripRecordController submitter;

    /**
     * The session argument is ignored. Only the controller and the list, which is shared with the
     * caller, are kept.
     */
    public TripRecordsSubmissionTask(LogSession logSession, TripRecordController submitter, ArrayList<TripRecord> tripRecordList)
    {
        this.submitter = submitter;
        this.records = tripRecordList;
    }

    @Override
    public final void execute()
    {
        this.status = SubmissionStatus.SUBMITTING;

        // A false result triggers exactly one more attempt under RETRYING. SUCCESSFUL follows any
        // true result, and FAILED follows two false results in a row.
        if (submitter.submitTripRecordList(this.records))
        {
            this.status = SubmissionStatus.SUCCESSFUL;
        }
        else
        {
            this.status = SubmissionStatus.RETRYING;
            if (submitter.submitTripRecordList(this.records))
            {
                this.status = SubmissionStatus.SUCCESSFUL;
            }
            else
            {
                this.status = SubmissionStatus.FAILED;
            }
        }
    }
}
