/*
 * Sends local driving-event reassignments for team driving through a TeamDrivingController, with
 * one retry. The task's name and status are set for the job manager.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import app.eld.mandate.TeamDrivingController;

import app.submission.SubmissionStatus;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.proxydata.DrivingEventReassignmentMapping;

import java.util.ArrayList;
import java.util.List;

public class TeamDriverSubmissionTask extends SubmissionTaskBase
{
    public final List<DrivingEventReassignmentMapping> reassignments;
    public final TeamDrivingController submitter;

    /**
     * Stores the reassignment list as given, so any changes the caller makes before execute are
     * included in what gets sent.
     */
    public TeamDriverSubmissionTask(TeamDrivingController submitter, List<DrivingEventReassignmentMapping> list)
    {
        this.submitter = submitter;
        this.reassignments = list;
        this.name = "Team Driver Reassignments";
    }

   @Override
   public final void execute()
   {
        this.status = SubmissionStatus.SUBMITTING;
        // Status moves through SUBMITTING and, after a failed first call, RETRYING. It ends at
        // SUCCESSFUL if either call returns true, and at FAILED after two false results.
        if (submitter.submitLocalReassignments(this.reassignments))
        {
            this.status = SubmissionStatus.SUCCESSFUL;
        }
        else
        {
            this.status = SubmissionStatus.RETRYING;
            if (submitter.submitLocalReassignments(this.reassignments))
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
