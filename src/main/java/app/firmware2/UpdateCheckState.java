/*
 * Runs the firmware upload on a background UpdateCheckThread and waits for it, polling through
 * next(). A performed installation leads to AwaitRestartState; otherwise restartNeeded is set and
 * the machine goes to PostUpdateState. The constructor resets the shared static flags, so each new
 * instance starts one fresh thread.
 */
package app.firmware2;

import app.eld.UpgradeTask;
import app.datastore.RecordingController;
import app.eld.FirmwareUpgradeTask;
import logging.Logger;

/** Runs the firmware task in the background and waits for it to finish. */
public final class UpdateCheckState extends FirmwareState {

    public static volatile boolean threadRunning;

    public static volatile boolean pending;

    public static volatile boolean restartNeeded;

    public UpdateCheckState(UpgradeTask device, RecordingController recorder) {
        super(device, recorder);
        recorder.setLogMode(15);
        Logger.debug("a", "Firmware state");
        threadRunning = false;
        restartNeeded = false;
        pending = true;
    }

    @Override
    public final boolean isBlocking() {
        return true;
    }

    @Override
    public final FirmwareStep next() {
        // Checked first, so a thread that has already reported no installation is handled before a
        // new thread could start.
        if (restartNeeded) {
            pending = true;
            restartNeeded = false;
            return new PostUpdateState(device, recorder);
        } else {
            if (pending && !threadRunning) {
                // Start a background thread.
                pending = false;
                threadRunning = true;
                new Thread(new UpdateCheckThread(device)).start();
            }
            // restartNeeded is checked again because the thread may set it between the first check
            // and here; the next poll then takes the PostUpdateState branch.
            if (!pending && !threadRunning && !restartNeeded) {
                pending = true;
                restartNeeded = false;
                return new AwaitRestartState(device, recorder);
            } else {
                return this;
            }
        }
    }

    public static final class UpdateCheckThread extends Thread {

        public final UpgradeTask device;

        public UpdateCheckThread(UpgradeTask device) {
            this.device = device;
        }

        @Override
        public final void run() {
            boolean isInstallationPerformed = false;
            if (device != null) {
                isInstallationPerformed = ((FirmwareUpgradeTask) device).uploadFirmware();
            }
            // Set before threadRunning is cleared, so next() never sees a finished thread with a
            // stale result; a null device counts as no installation.
            restartNeeded = !isInstallationPerformed;
            threadRunning = false;
        }
    }
}
