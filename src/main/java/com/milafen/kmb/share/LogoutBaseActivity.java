/*
 * Base for activities that end a session: it uses a LoginController as its controller. On logout
 * it finishes itself, clears the session flag and picks the next screen: the roadside
 * data-transfer selection when a transfer workflow is set, or RodsEntry on exit or for classes
 * that return there.
 */
package com.milafen.kmb.share;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.LogEntryController;
import app.eld.mandate.LoginController;
import app.state.SessionState;
import app.submission.SubmissionTaskFactory;

import com.milafen.kmb.RoadsideInspectionDataTransferSelection;
import com.milafen.kmb.RodsEntry;
import com.milafen.kmbui.R;

public abstract class LogoutBaseActivity extends BaseActivity {
    public SubmissionTaskFactory.DataTransferType dataTransferWorkflow = null;

    public LogEntryController fileHandler = null;
    public EmployeeLogEldMandateController stateHolder = null;

    @Override
    public final void initController() {
        controller = new LoginController();
    }
    public final LoginController getTripHelper(){
        return (LoginController)getController();
    }
    public final String getTimeOffsetKindName(){
        // Takes the fifth entry of the TimeOffsetKind_array resource, so the array needs at least
        // five items.
        return getTimeOffsetKindNames()[4];
    }
    public final String[] getTimeOffsetKindNames(){
        return this.getResources().getStringArray(R.array.TimeOffsetKind_array);
    }
    @Override
    public final void logout(boolean isExit) {
        Bundle bundle;

        this.finish();

        SessionState.getInstance().sessionActive = false;

        bundle = new Bundle();
        if (this.dataTransferWorkflow != null) {

            bundle.putInt(this.getString(R.string.data_transfer_workflow), this.dataTransferWorkflow.code);
            this.launchActivity(RoadsideInspectionDataTransferSelection.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
        } else {
            
            // With no workflow set and neither condition true, no activity is launched and the
            // user only leaves this screen.
            if (isExit || BaseActivity.returnsToRodsEntry(this.getClass())) {
                bundle.putBoolean(this.getString(R.string.exit), isExit);
                this.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
            }
        }

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /** The logoff and log submission (SubmitLogsTask) ended and its result was seen: leave. */
    @Override
    public void onTaskFinished(boolean success) {
        // The success flag is not checked; either result logs out with isExit true, so RodsEntry
        // opens with exit true unless a data-transfer workflow is set.
        logout(true);
    }
}
