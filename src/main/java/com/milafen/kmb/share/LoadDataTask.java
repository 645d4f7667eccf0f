package com.milafen.kmb.share;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.milafen.kmbui.R;

/**
 * Loads a screen's data off the UI thread ({@link BaseActivity#loadData()}) behind a progress
 * dialog, then sets the screen up on the UI thread: with the saved state
 * ({@link BaseActivity#setupOffDutyScreenWithState(Bundle)}) when there is one, else
 * {@link BaseActivity#setupOffDutyScreen()}.
 */
public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
    public final BaseActivity activity;
    public final Bundle savedState;
    public final String message;
    public ProgressDialog progressDialog;
    /** Shows the progress dialog while loading. */
    public boolean showSpinner = true;
    /** Loads without progress dialog and without locking the orientation. */
    public boolean silentLoad;
    /** The screen is being rebuilt after a configuration change; its saved state is set up. */
    public boolean isConfigurationChange;

    public LoadDataTask(BaseActivity activity) {
        this(activity, null, null);
    }

    public LoadDataTask(BaseActivity activity, Bundle savedState) {
        this(activity, null, savedState);
    }

    public LoadDataTask(BaseActivity activity, String message, Bundle savedState) {
        this.activity = activity;
        this.message = message;
        this.savedState = savedState;
    }

    @Override
    public void onPreExecute() {
        if (silentLoad || activity.isFinishing()) {
            return;
        }
        activity.lockScreenOrientation();
        if (showSpinner) {
            progressDialog = BaseActivity.showProgressDialog(activity,
                    message != null ? message : activity.getString(R.string.lblloading));
        }
    }

    @Override
    public Boolean doInBackground(Void... params) {
        try {
            activity.loadData();
            return true;
        } catch (RuntimeException e) {
            Log.e(BaseActivity.TAG, "loading " + activity.getClass().getSimpleName(), e);
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean loaded) {
        BaseActivity.dismissProgressDialog(LoadDataTask.class, progressDialog, activity.getClass().getSimpleName());
        progressDialog = null;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!silentLoad) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        if (!Boolean.TRUE.equals(loaded)) {
            activity.finish();
            return;
        }
        if (savedState != null || isConfigurationChange) {
            activity.setupOffDutyScreenWithState(savedState);
        } else {
            activity.setupOffDutyScreen();
        }
    }
}
