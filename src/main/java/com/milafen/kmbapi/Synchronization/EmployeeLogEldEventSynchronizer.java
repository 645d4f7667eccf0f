package com.milafen.kmbapi.Synchronization;

import android.content.Context;
import android.content.Intent;

import app.state.SessionState;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionService.SubmissionService;

import org.joda.time.DateTime;

public class EmployeeLogEldEventSynchronizer extends AbstractBaseSynchronizer {

    @Override
    public final void runSync(DateTime currentTime) {
        // startService is asynchronous: this returns before any submission runs.
        setLastSyncTime(currentTime);

        // Ask the SubmissionService to run with continuous submission
        Context context = SessionState.appContext;
        Intent submissionService = new Intent(context, SubmissionService.class);
        // The service reads this flag to submit continuously.
        submissionService.putExtra("continuous_submission", true);
        context.startService(submissionService);
    }

    /**
     * Over-ride the default interval: run every minute while the continuous log
     * submission interval override is on, otherwise every five minutes.
     *
     * @return int
     */
    @Override
    public final int getSyncIntervalSeconds() {
        return SessionState.getInstance().getTripCache().continuousLogSubmissionIntervalOverride ? 60 : 300;
    }
}
