/*
 * Runs one of three continue-in-driving steps, chosen by kind. Kind 0 refreshes the
 * AdditionalHours navigation buttons. Kind 1 ends the pending drive-on period, then either shows
 * the dialog on the current activity or saves the date in the background. Any other kind dismisses
 * a dialog marked as showing. Kinds 1 and above read and clear flags on the shared SessionState.
 */
package com.milafen.kmb;

import android.app.Activity;

import app.state.SessionState;
import logging.Logger;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.NotificationHelper;

public final class ContinueDrivingRunnable implements Runnable {
    // selects which target type and action run() handles
    public final int kind;
    public final Object target;
    public ContinueDrivingRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                AdditionalHours activity = (AdditionalHours)target;
                activity.updateNavButtons();
                break;
            case 1:
                ((ContinueDrivingHandler)target).getClass();
                // The drive-on period is marked over whichever path follows.
                SessionState.getInstance().clockHolder.hasPendingEvent = false;
                BaseActivity activeActivity = (BaseActivity) SessionState.getInstance().getActivity();
                // The dialog is shown only when the app is in the foreground and a live activity
                // that is not finishing can host it. Otherwise the handler dialog's date is saved
                // through DrivingDateSaveTask without asking the user. The handler's own dialog is
                // closed on both paths.
                if(NotificationHelper.isAppInForeground() && activeActivity != null && !activeActivity.isFinishing() ) {
                    ErrorLogger.write("BT Driving Manager Mandate - Prepare to display continue in driving dialog",false);
                    Logger.log("LogEntry", "BT Driving Manager Mandate - Prepare to display continue in driving dialog");

                    activeActivity.showContinueInDrivingDialog();
                } else {
                    new ContinueDrivingDialog.DrivingDateSaveTask().execute(((ContinueDrivingHandler)target).dialog.date);
                }
                ((ContinueDrivingHandler)target).dialog.close();
                break;
            default:
                ((BaseActivity)target).getClass();
                // Acts only while SessionState marks a dialog as showing. It logs the automatic
                // dismissal and finishes RodsNewStatus if that screen is on top and its static
                // instance is set. It then clears the flag, so running it a second time does
                // nothing.
                if(SessionState.getInstance().dialogShowing){
                    ErrorLogger.write("Continue in Driving Dialog - Automatically dismissed after one minute of inactivity.",false);
                    Logger.log("ContinueInDriving","Continue in Driving Dialog - Automatically dismissed after one minute inactivity.");
                    if(BaseActivity.isActivityOnTop(RodsNewStatus.class)){
                        Activity rods = RodsNewStatus.instance;
                        if (rods != null){
                            rods.finish();
                        }
                    }
                    SessionState.getInstance().dialogShowing = false;
                }
                break;
        }
    }
}
