/*
 * Submits a list of route positions through a RoutePositionSubmitter, allowing at most two
 * attempts. The outcome is recorded in the inherited status field.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import app.eld.mandate.RoutePositionSubmitter;

import app.logs.LogSession;

import app.submission.SubmissionStatus;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.proxydata.RoutePosition;

import java.util.ArrayList;
import java.util.List;

public class RoutePositionsRecordsSubmissionTask extends SubmissionTaskBase
{
    public final List<RoutePosition> routePositions;
    public final RoutePositionSubmitter submitter;

    /**
     * The session argument is not stored. The list field refers to the caller's list object
     * itself.
     */
    public RoutePositionsRecordsSubmissionTask(LogSession logSession, RoutePositionSubmitter submitter, ArrayList<RoutePosition> tripRecordList)
    {
        this.routePositions = tripRecordList;
        this.submitter = submitter;
    }

    @Override
    public final void execute()
    {
        this.status = SubmissionStatus.SUBMITTING;

        // A false first result sets RETRYING and sends the same list once more. A second false
        // sets FAILED, and a true on either attempt sets SUCCESSFUL.
        if (submitter.submitTripRecords(this.routePositions))
        {
            this.status = SubmissionStatus.SUCCESSFUL;
        }
        else
        {
            this.status = SubmissionStatus.RETRYING;
            if (submitter.submitTripRecords(this.routePositions))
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
