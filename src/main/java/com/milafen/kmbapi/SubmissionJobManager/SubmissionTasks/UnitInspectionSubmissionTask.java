/*
 * Sends a list of unit inspections through a UnitInspectionSync, allowing one retry. It then
 * reports the submitter's invalid inspection keys as the task's errors.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import app.eld.mandate.UnitInspectionSync;

import app.logs.LogSession;

import app.submission.SubmissionStatus;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.proxydata.UnitInspection;

import java.util.List;

public class UnitInspectionSubmissionTask extends SubmissionTaskBase
{
    public final UnitInspectionSync submitter;
    public final List<UnitInspection> inspections;

    /**
     * The session argument is not stored. The inspection list is kept as the caller's list.
     */
    public UnitInspectionSubmissionTask(LogSession logSession, UnitInspectionSync submitter, List<UnitInspection> inspections)
    {
        this.submitter = submitter;
        this.inspections = inspections;
        this.name = "Unit Inspections";
    }

    @Override
    public final void execute()
    {
        this.status = SubmissionStatus.SUBMITTING;
        // Status becomes SUCCESSFUL if either of at most two calls returns true, and FAILED if
        // both return false. RETRYING is set between the two attempts.
        if (submitter.submitInspectionList(this.inspections))
        {
            this.status = SubmissionStatus.SUCCESSFUL;
        }
        else
        {
            this.status = SubmissionStatus.RETRYING;
            if (submitter.submitInspectionList(this.inspections))
            {
                this.status = SubmissionStatus.SUCCESSFUL;
            }
            else
            {
                this.status = SubmissionStatus.FAILED;
            }
        }
    }

    /**
     * Returns the submitter's invalidInspectionKeys field directly, so its contents reflect
     * whatever the submitter recorded during its most recent submit call.
     */
    @Override
    public final List<String> getErrors()
    {
        return this.submitter.invalidInspectionKeys;
    }
}
