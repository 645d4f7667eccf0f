/*
 * Submits unidentified ELD events through the mandate controller together with the log session.
 * One retry is allowed, and the outcome is recorded in the inherited status field.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import app.eld.mandate.EmployeeLogEldMandateController;

import app.logs.LogSession;

import app.submission.SubmissionStatus;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.util.List;

public class UnidentifiedEldEventsSubmissionTask extends SubmissionTaskBase
{
    public final LogSession context;
    public final EmployeeLogEldMandateController submitter;
    public final List<EmployeeLogEldEvent> events;
    
    /**
     * Keeps the session, controller and event list as given. No task name is assigned here, so the
     * name stays as the base class left it.
     */
    public UnidentifiedEldEventsSubmissionTask(LogSession logSession, EmployeeLogEldMandateController eld, List<EmployeeLogEldEvent> events)
    {
        super();
        
        this.context = logSession;
        this.submitter = eld;
        this.events = events;
    }

    @Override
    public final void execute()
    {
        this.status = SubmissionStatus.SUBMITTING;
        // The first false result switches the status to RETRYING and repeats the identical call. A
        // second false gives FAILED, and a true from either call gives SUCCESSFUL.
        if (submitter.submitUnidentifiedEldEvents(this.context, this.events))
        {
            this.status = SubmissionStatus.SUCCESSFUL;
        }
        else
        {
            this.status = SubmissionStatus.RETRYING;
            if (submitter.submitUnidentifiedEldEvents(this.context, this.events))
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
