/*
 * Checks in the background whether the employee log service has unsent events, then hands the
 * result to the activity's navigateAfterLogin. While the check runs, the activity shows a progress
 * dialog with its orientation locked. AsyncTask runs onPreExecute, doInBackground and
 * onPostExecute in that order. The activity is reached only through a weak reference, which may be
 * cleared between those steps.
 */
package com.milafen.kmb;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbui.R;

import callbacks.ActivityCallback;
import app.datastore.EmployeeLogService;

import java.lang.ref.WeakReference;

public final class RetrieveDataTask extends AsyncTask {
    /**
     * Lets the activity be collected while the task runs; every step re-reads it and skips its
     * work when it is null. The callback must also be a BaseActivity, since it is cast to one.
     */
    public final WeakReference<ActivityCallback> activityRef;
    public final EmployeeLogService controller;
    public ProgressDialog progressDialog;
    /**
     * Stays false unless hasUnsentEvents returns true; an exception during the check also leaves
     * it false.
     */
    public boolean succeeded = false;

    public RetrieveDataTask(ActivityCallback activityCallback, EmployeeLogService employeeLogService) {
        this.controller = employeeLogService;
        this.activityRef = new WeakReference<>(activityCallback);
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        Void[] voidArr = (Void[]) objArr;
        try {
            this.succeeded = this.controller.hasUnsentEvents();
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        Void result = (Void) obj;
        WeakReference<ActivityCallback> weakReference = this.activityRef;
        try {
            ProgressDialog dialog = this.progressDialog;
            // The dialog is null when the activity was already finishing in onPreExecute. A failed
            // dismiss is logged with the activity and task names instead of being thrown.
            if (dialog != null && dialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception ignored) {
            ActivityCallback activityCallback = weakReference.get();
            if (activityCallback != null) {
                BaseActivity baseActivity = (BaseActivity) activityCallback;
                ErrorLogger.log(String.format("AsyncTask DialogDismissException- Context: %s, Task: %s", new Object[]{baseActivity.getClass().getSimpleName(), RetrieveDataTask.class.getSimpleName()}), false);
            }
        }
        // Skipped if the activity has been collected. SCREEN_ORIENTATION_USER
        // releases the lock taken in onPreExecute.
        ActivityCallback callback = weakReference.get();
        if (callback != null) {
            callback.navigateAfterLogin(this.succeeded);
            ((BaseActivity) callback).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    @Override
    public final void onPreExecute() {
        WeakReference<ActivityCallback> weakReference = this.activityRef;
        ActivityCallback lockingCallback = weakReference.get();
        if (lockingCallback != null) {
            ((BaseActivity) lockingCallback).lockScreenOrientation();
        }
        ActivityCallback dialogCallback = weakReference.get();
        if (dialogCallback != null) {
            BaseActivity baseActivity = (BaseActivity) dialogCallback;
            // No progress dialog is shown for a finishing activity, which leaves progressDialog
            // null.
            if (!baseActivity.isFinishing()) {
                this.progressDialog = ProgressDialog.show(baseActivity, "", baseActivity.getString(R.string.msgretreiving));
            }
        }
    }

    @Override
    public final void onProgressUpdate(Object[] objArr) {
        Void[] voidArr = (Void[]) objArr;
    }
}
