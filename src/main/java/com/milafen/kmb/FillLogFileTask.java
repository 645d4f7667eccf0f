/*
 * Writes 2000 numbered test messages to the error log on a background thread, while the Admin
 * screen shows a progress dialog and its orientation is locked. onStart shows the dialog and locks
 * orientation, doInBackground does the writes, and onResult closes the dialog and returns
 * orientation to the user setting.
 */
package com.milafen.kmb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;

import androidx.lifecycle.LifecycleOwner;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LifecycleAsyncTask;
import com.milafen.kmbapi.controller.utility.ErrorLogger;

public final class FillLogFileTask extends LifecycleAsyncTask {
    public ProgressDialog Code;

    @Override
    public void onResult(LifecycleOwner owner, Object result) {
        Activity admin = (Admin) owner;
        Dialog progressDialog = this.Code;
        // The dialog is dismissed only if it exists and is still showing, so a result that arrives
        // after the dialog has closed does not call dismiss.
        if (progressDialog != null && progressDialog.isShowing()) {
            this.Code.dismiss();
        }
        admin.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        BaseActivity admin = (Admin) owner;
        this.Code = ProgressDialog.show(admin, "", "Filling log file with data...");
        admin.lockScreenOrientation();
    }

    @Override
    public Object doInBackground(Object[] params) {
        for (int i = 0; i < 2000; i++) {
            ErrorLogger.logMessage("Test logging message used just to simulate filling up the log file so some archived log files will be created in a short period of time." + i, false);
        }
        return null;
    }

    public FillLogFileTask(Admin admin) {
        super(admin);
    }
}
