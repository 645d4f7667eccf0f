/*
 * A submission task with no fields or constructor of its own. Its execute sets the inherited
 * status to SUBMITTING before anything else.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import app.submission.SubmissionStatus;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;

public class UnassignedDrivingPeriodsSubmissionTask extends SubmissionTaskBase
{

    @Override
    public final void execute()
    {
        this.status = SubmissionStatus.SUBMITTING;
        
        throw null;
    }
}
