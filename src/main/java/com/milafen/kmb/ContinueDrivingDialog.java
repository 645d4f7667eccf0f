package com.milafen.kmb;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.Date;

import app.state.SessionState;

/** The "continue in driving" prompt: the date driving is continued from, and the shown dialog. */
public final class ContinueDrivingDialog {
    public Date date;
    public Dialog dialog;

    public ContinueDrivingDialog(Date date) {
        this.date = date;
    }

    /** Dismisses the prompt when it is showing. */
    public final void close() {
        Dialog shown = dialog;
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
        dialog = null;
    }

    /** Keeps the driving date in the current state preferences, off the UI thread. */
    public static final class DrivingDateSaveTask extends AsyncTask<Date, Void, Void> {
        @Override
        protected Void doInBackground(Date... dates) {
            if (dates.length == 0 || dates[0] == null || SessionState.appContext == null) {
                return null;
            }
            SharedPreferences prefs = SessionState.appContext.getSharedPreferences("CurrentState", 0);
            prefs.edit().putLong("ContinueDrivingDate", dates[0].getTime()).apply();
            return null;
        }
    }
}
