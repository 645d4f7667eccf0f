/*
 * Shuts down the EOBR reader connection in the background while a releasing progress dialog is
 * shown and the screen orientation is locked. The constructor creates the dialog unless the
 * activity is finishing, and onPreExecute locks the orientation. doInBackground keeps any
 * ProcessingException in error. onPostExecute then reports through the ReleaseCallback, dismisses
 * the dialog and sets the orientation back to user-controlled.
 */
package com.milafen.kmb.share;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbui.R;

import app.eld.EobrReader;
import app.logs.ProcessingException;

public final class ReleaseConnectionTask extends AsyncTask<Void, Void, Boolean> {
    public ProgressDialog progressDialog;
    public final ReleaseCallback callback;
    public final String activityName;
    public ProcessingException error;

    public ReleaseConnectionTask(ReleaseCallback callback) {
        this.callback = callback;
        // The activity's simple name is captured here so that the dismiss-failure log can name it
        // later.
        this.activityName = callback.getActivity().getClass().getSimpleName();
        if (!callback.getActivity().isFinishing()) {
            this.progressDialog = ProgressDialog.show(callback.getActivity(), "", callback.getActivity().getString(R.string.lblreleasing));
        }
    }

    /**
     * Always returns true; failure is carried in error instead. The serial number is cleared only
     * when the device shut down without an error.
     */
    public final Boolean doInBackground(Void... argv) {
        try {
            EobrReader.getInstance().shutdownDeviceOrThrow();
            EobrReader.getInstance().setSerialNumber(null);
        } catch (ProcessingException ex) {
            this.error = ex;
        }

        return true;
    }

    public final void onPostExecute(Boolean result) {
        // Success or failure is read from error, not from result, which is true either way.
        if (this.error != null) {
            this.callback.showError(this.error, this.callback.getActivity().getString(R.string.msg_releasefailed));
        } else {
            this.callback.showMessage(this.callback.getActivity().getString(R.string.msg_successfuldisconnection));
        }

        // Any exception from dismissing is caught and logged with the activity and task names
        // rather than thrown, so the orientation reset below still runs.
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            ErrorLogger.logMessage(String.format("AsyncTask DialogDismissException- Context: %s, Task: %s", this.activityName, ReleaseConnectionTask.class.getSimpleName()), false);
        }

        // SCREEN_ORIENTATION_USER replaces the orientation fixed by lockOrientation in
        // onPreExecute.
        this.callback.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    public final void onPreExecute() {
        this.callback.getActivity().lockScreenOrientation();
        // ProgressDialog.show in the constructor already displays the dialog, so this only
        // re-shows one that is not on screen.
        if (this.progressDialog != null && !this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    public interface ReleaseCallback {
        BaseActivity getActivity();

        void showMessage(String message);

        void showError(ProcessingException error, String message);
    }
}
