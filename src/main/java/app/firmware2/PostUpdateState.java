/*
 * Passes straight through: its first poll returns a new DrivingWaitState, so a failed or skipped
 * installation goes back to waiting for a break in driving.
 */
package app.firmware2;

import app.eld.UpgradeTask;
import app.datastore.RecordingController;
import logging.Logger;

/** Transitional state that goes back to {@link DrivingWaitState}. */
public final class PostUpdateState extends FirmwareState {

    public PostUpdateState(UpgradeTask device, RecordingController recorder) {
        super(device, recorder);
        recorder.setLogMode(15);
        Logger.debug("c", "Firmware state");
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }

    @Override
    public final FirmwareStep next() {
        // Take next step.
        return new DrivingWaitState(device, recorder);
    }
}
