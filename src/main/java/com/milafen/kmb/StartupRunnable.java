/*
 * Runs startup and user-switching work chosen by kind. Kind 0 shows a loading dialog on the UI
 * thread and loads the ELD config on a one-shot executor. Kind 1 leaves rods entry for SwitchUser.
 * Kind 2 starts a Wi-Fi scan and shows its progress view. Kind 3 moves intermediate event tracking
 * forward. The default removes the current user from the logged-in list and switches to another
 * session if one exists.
 */
package com.milafen.kmb;

import android.view.View;

import app.eld.mandate.LogEntryController;
import app.eld.mandate.LoginController;
import app.eld.EobrReader;
import app.logs.LogSession;
import app.state.SessionState;
import app.tracking.IntermediateEventTracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;

/**
 * kind selects the target type: 0 EldConfig, 1 RodsEntryDownloadTask, 2 WifiSettings, 3
 * IntermediateEventTracker, any other value LoginController.
 */
public final class StartupRunnable implements Runnable {
    // selects which target type and action run() handles
    public final int kind;
    public final Object target;
    public StartupRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                EldConfig activity = (EldConfig)target;
                activity.runOnUiThread(new DeferredRunnable(activity, 0));
                {
                    // A new single-thread executor is made on each run. Calling shutdown right
                    // after execute lets the queued loader finish, then lets the thread end, and
                    // no later tasks are accepted.
                    ExecutorService pool2 = Executors.newSingleThreadExecutor();
                    pool2.execute(new EldConfig.ConfigLoader(activity));
                    pool2.shutdown();
                }
                break;
            case 1:
                ((RodsEntryDownloadTask)target).base.activeDialog = null;
                if (((RodsEntryDownloadTask)target).base.isRunning())
                    ((RodsEntryDownloadTask)target).base.launchActivity(SwitchUser.class);
                break;
            case 2:
                ((WifiSettings)target).getClass();
                WifiSettings.getWifiManager().startScan();
                // The fragment and its progress view are each null-checked. The scan therefore
                // starts even when no progress can be shown.
                if(((WifiSettings)target).settingsFrag != null) {
                    if (((WifiSettings)target).settingsFrag.binding.scanProgress != null) {
                        ((WifiSettings) target).settingsFrag.binding.scanProgress.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 3:
                IntermediateEventTracker host = (IntermediateEventTracker)target;
                // Any Throwable, including one from the controller, is printed and swallowed.
                // host.trackingStart keeps its new value if only the controller failed.
                try{
                    // Tracking start moves forward 3600 seconds, so 10:00 becomes 11:00. The
                    // intermediate event is then created at the new time.
                    host.trackingStart = new DateTime(host.trackingStart).plusSeconds(3600).toDate();
                    host.statusSource.createIntermediateEventAt(host.trackingStart);
                } catch (Throwable t){
                    t.printStackTrace();
                }
                break;
            default:
                ((LoginController)target).getClass();
                LogEntryController ctrl = new LogEntryController();
                // Read before the context switch, so it describes the departing user, not the next
                // one.
                boolean currentDriverDriving = ctrl.isCurrentUserDriver();

                // Looked up before the current user is removed from the list. A null result means
                // no other session exists, and then nothing after the removal runs, so
                // switchingUser is left as it was.
                LogSession nextSession = ((LoginController)target).findOtherLoggedInUser(ctrl);

                // clear the current account from the list
                ((LoginController)target).removeCurrentUserFromList();

                if (nextSession != null) {
                    // switch user
                    ((LoginController)target).SwitchUserContext(nextSession);

                    // && binds tighter than ||. The designated driver moves to the next session in
                    // two cases: the departing user was driving and at least one user is still
                    // listed, or the next session already is the designated driver.
                    if(currentDriverDriving && ((LoginController)target).getLoggedInUserList().size() >= 1
                            || ctrl.isCurrentDesignatedDriver(nextSession)){
                        ctrl.changeDesignatedDriver(nextSession);
                    }

                    // A heartbeat failure goes to the controller's exception handler and does not
                    // stop switchingUser from being cleared below.
                    try
                    {
                        EobrReader reader = EobrReader.getInstance();
                        if(EobrReader.isConnectable())
                            reader.sendHeartbeat();
                    }
                    catch(Exception ex)
                    {
                        ctrl.HandleException(ex);
                    }
                    SessionState.getInstance().switchingUser = false;
                }
                break;
        }
    }
}
