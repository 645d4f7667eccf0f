/*
 * Keeps the state machine idle for at least one hour, then returns to DownloadState at the first
 * poll where the current log event is not active. The hour is counted by an ExpiryTask on a daemon
 * Timer held in the inherited timer fields, so each new instance starts its own hour.
 */
package app.firmware2;

import com.milafen.kmbapi.proxydata.EmployeeLog;

import java.util.Timer;

import app.eld.UpgradeTask;
import app.datastore.RecordingController;
import logging.Logger;
import app.state.SessionState;

/** Wait for a break in driving before updating EOBR firmware. */
public final class DrivingWaitState extends FirmwareState {

    public DrivingWaitState(UpgradeTask device, RecordingController recorder) {
        super(device, recorder);
        recorder.setLogMode(15);
        Logger.debug("e", "Firmware state");
    }

    @Override
    public final boolean isBlocking() {
        // Blocking is reported only while the recorder is not running.
        return !recorder.isRunning();
    }

    @Override
    public final FirmwareStep next() {
        if (timer == null) {
            timerTask = new ExpiryTask();
            timer = new Timer(true);
            // 1000 * 60 * 60 ms = 3,600,000 ms, one hour; the task only sets expired, which next()
            // reads on later polls.
            timer.schedule(timerTask, /*milliseconds*/ 1000L * 60L * 60L);
        }
        boolean timeUp = timerTask.expired;

        EmployeeLog log = SessionState.getInstance().currentLog;
        Logger.debug("e", "Firmware state IsInDrivingStatus= " + (log != null
                ? log.isCurrentEventActive()
                : false));
        if (timeUp) {
            EmployeeLog currentLog = SessionState.getInstance().currentLog;
            // A null log counts as not driving, so the update may proceed.
            boolean taskReady = (currentLog != null) ? !currentLog.isCurrentEventActive() : true;
            if (taskReady) {
                Logger.debug("e", "Firmware state Timer Reset **");
                // The timer and its task are both cancelled and the timer field is nulled, so no
                // timer thread outlives this state.
                timer.cancel();
                timer = null;
                timerTask.cancel();

                return new DownloadState(device, recorder);
            }
        }
        // Not time to update firmware so continue recording.
        return this;
    }
}
