/*
 * Runs the owning activity's saveData off the main thread under a progress dialog and a locked
 * orientation, then reports through onTaskFinished. onStart locks the orientation and shows the
 * dialog, and doInBackground calls saveData and records finished and success. onResult hands off
 * to completeSave, which dismisses the dialog, clears the activity's taskHolder.saveTask slot and
 * sets the orientation back. The UI callbacks run only while the activity is started, as
 * LifecycleAsyncTask requires.
 */
package com.milafen.kmb.share;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;

import com.milafen.kmbapi.controller.utility.ErrorLogger;

public final class SaveTask extends LifecycleAsyncTask<BaseActivity, Void, Void, Boolean> {
    public String message;
    public boolean lockOrientation;
    public boolean finished;
    public final String activityName;
    public boolean success;
    public ProgressDialog dialog;

    public SaveTask(BaseActivity activity) {
        super(activity);
        this.message = "Saving...";
        this.lockOrientation = true;
        this.activityName = activity.getClass().getSimpleName();
    }

    public SaveTask(BaseActivity activity, String message) {
        super(activity);
        this.message = "Saving...";
        this.lockOrientation = true;
        this.message = message;
        this.activityName = activity.getClass().getSimpleName();
    }

    public final void onStart(BaseActivity activity) {
        activity.lockScreenOrientation();
        // A finishing activity gets no dialog; the show and dismiss steps then deal with a null
        // dialog.
        this.dialog = !activity.isFinishing() ? ProgressDialog.show(activity, "", this.message) : null;
        if (this.dialog != null && !this.dialog.isShowing()) {
            this.dialog.show();
        }
    }

    public final Boolean doInBackground(Void... argv) {
        BaseActivity activity = this.getOwner();
        // Stays false when the activity is gone or finishing, or when saveData throws; the
        // throwable is logged, not rethrown.
        boolean result = false;

        if (activity != null && !activity.isFinishing()) {
            try {
                result = activity.saveData();
            } catch (Throwable ex) {
                ErrorLogger.logException(null, ex);
            }
        }

        this.finished = true;
        this.success = result;
        return result;
    }

    public final void onResult(BaseActivity activity, Boolean result) {
        completeSave(activity, result);
    }

    public final void completeSave(BaseActivity activity, boolean result) {
        try {
            // The dialog is dismissed only while the owner is started, but the slot reset, the
            // onTaskFinished call and the orientation reset run either way.
            if (this.isOwnerStarted()) {
                BaseActivity owner = this.getOwner();
                ProgressDialog progressDialog = this.dialog;
                String activityName = this.activityName;
                owner.getClass();
                BaseActivity.dismissProgressDialog(SaveTask.class, progressDialog, activityName);
            }

            activity.taskHolder.saveTask = null;
            activity.onTaskFinished(result);
            if (lockOrientation) {
                // SCREEN_ORIENTATION_USER undoes lockOrientation from onStart.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        } catch (Throwable ex) {
            ErrorLogger.logException(null, ex);
        }
    }
}
