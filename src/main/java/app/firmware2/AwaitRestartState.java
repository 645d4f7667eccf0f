/*
 * Holds the firmware state machine until restarting the EOBR will not interrupt a driver, then
 * moves on to RestartState. Each poll of next() posts an AWAITING_RESTART event and reads the
 * shared SessionState: a pending clock event or an active current log event keeps this same state,
 * otherwise a new RestartState is returned.
 */
package app.firmware2;

import com.milafen.kmbapi.proxydata.EmployeeLog;

import app.eld.UpgradeTask;
import app.datastore.RecordingController;
import app.events.FirmwareEvent;
import logging.Logger;
import app.state.SessionState;

/** Wait until a restart is allowed, then move on to {@link RestartState}. */
public final class AwaitRestartState extends FirmwareState {

    public AwaitRestartState(UpgradeTask device, RecordingController recorder) {
        super(device, recorder);
        recorder.setLogMode(15);
        Logger.debug("j", "Firmware state");
    }

    @Override
    public final boolean isBlocking() {
        return true;
    }

    @Override
    public final FirmwareStep next() {
        // Send the notification message.
        org.greenrobot.eventbus.EventBus.getDefault().post(FirmwareEvent.create(FirmwareEvent.Action.AWAITING_RESTART));

        boolean restartNow;
        SessionState state = SessionState.getInstance();
        // A pending clock event always defers the restart, whatever the log says.
        if (state.clockHolder.hasPendingEvent) {
            restartNow = false;
        } else {
            EmployeeLog log = state.currentLog;
            // With no current log there is nothing to interrupt, so a null log counts as ready to
            // restart.
            restartNow = (log != null) ? !log.isCurrentEventActive() : true;
        }

        if (restartNow) {
            return new RestartState(device, recorder);
        } else {
            return this;
        }
    }
}
