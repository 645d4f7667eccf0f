package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

/**
 * Closes the DVIR popup of the duty screen: marks the popup closed and lets the duty screen go on
 * (TaskRunnable2 kind 1, on the UI thread).
 */
public final class DvirPopupListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public DvirPopupListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.runOnUiThread(new TaskRunnable2(this, 1));
    }
}
