/*
 * Submits a list of unidentified diagnostic ELD events through the mandate controller, passing
 * along the log session. It tries at most twice and records the result in the inherited status.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import app.eld.mandate.EmployeeLogEldMandateController;

import app.logs.LogSession;

import app.submission.SubmissionStatus;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.util.List;

public class UnidentifiedDiagnosticEventsSubmissionTask extends SubmissionTaskBase
{
    public final LogSession context;
    public final EmployeeLogEldMandateController submitter;
    public final List<EmployeeLogEldEvent> events;
    
    /**
     * Keeps the session, controller and event list exactly as passed. The same list is sent on
     * both attempts.
     */
    public UnidentifiedDiagnosticEventsSubmissionTask(LogSession logSession, EmployeeLogEldMandateController eld, List<EmployeeLogEldEvent> events)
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
        
        // Each attempt passes the stored session along with the events. After a false first result
        // the status is RETRYING, then SUCCESSFUL on a true second result or FAILED on a false
        // one.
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
