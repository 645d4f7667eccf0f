package com.milafen.kmb.share;

import android.content.DialogInterface;

import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbui.R;

import app.state.SessionState;

/**
 * Logs a line before running the base click handling.
 */
public final class NotDrivingClickListener extends BaseActivity.BaseDialogClickListener {
    public final BaseActivity activity;

    public NotDrivingClickListener(BaseActivity activity) {
        activity.super();
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int id) {
        // The line is the current driver's name, a space, then the not-driving label. A current
        // user must exist.
        StringBuilder logText = (new StringBuilder()).append(SessionState.getInstance().getCurrentUser().driver.name).append(" ");
        BaseActivity activity = this.activity;
        ErrorLogger.logMessage(logText.append(activity.getString(R.string.label_not_driving)).toString(), false);
        super.onClick(dialog, id);
    }
}
