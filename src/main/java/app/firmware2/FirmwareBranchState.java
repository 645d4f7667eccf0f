/*
 * Runs the firmware upload synchronously on the first poll and branches: a successful upload leads
 * to RestartState, while a failed upload or a null device leads to PostUpdateState.
 */
package app.firmware2;

import app.eld.UpgradeTask;
import app.datastore.RecordingController;
import app.eld.FirmwareUpgradeTask;
import logging.Logger;

/** Run the firmware task and branch on its result. */
public final class FirmwareBranchState extends FirmwareState {

    public FirmwareBranchState(UpgradeTask device, RecordingController recorder) {
        super(device, recorder);
        recorder.setLogMode(3);
        Logger.debug("f", "Firmware state");
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }

    @Override
    public final FirmwareStep next() {
        // device must be a FirmwareUpgradeTask here, or the cast throws ClassCastException.
        int okToContinue = (device != null && ((FirmwareUpgradeTask) device).uploadFirmware()) ? 1 : 0;

        // Next step.
        return (okToContinue != 0
                ? new RestartState(device, recorder)
                : new PostUpdateState(device, recorder));
    }
}
