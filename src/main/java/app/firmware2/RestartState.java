/*
 * Restarts the EOBR after a firmware upload and restores the settings that HistoryReadState saved,
 * all on a background RestartThread polled through next(). The first poll starts the thread, and
 * later polls return this state until the thread clears threadRunning. The static updateSucceeded
 * flag then picks DrivingWaitState after a reconnection or PostUpdateState otherwise. The static
 * flags are shared by every RestartState instance, and pending is reset to true on exit so the
 * next entry starts a new thread.
 */
package app.firmware2;

import android.os.BaseBundle;

import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.ErrorLogger;

import bluetooth.DeviceService;
import app.eld.UpgradeTask;
import app.datastore.RecordingController;
import app.eld.EobrReader;
import app.eld.UpgradeTask;
import app.events.FailureEvents;
import logging.Logger;
import app.rules.EngineStatus;
import app.state.SessionState;

/** Restore original EOBR configuration after APP firmware update. */
public final class RestartState extends FirmwareState {

    public static volatile boolean threadRunning;

    public static boolean pending = true;

    public static volatile boolean updateSucceeded;

    public RestartState(UpgradeTask device, RecordingController recorder) {
        super(device, recorder);
        recorder.setLogMode(3);
        Logger.debug("i", "Firmware state");
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }

    @Override
    public final FirmwareStep next() {
        if (pending && !threadRunning) {
            // Restart the EOBR and get re-connected in a background thread.
            pending = false;
            threadRunning = true;
            new Thread(new RestartThread(device)).start();
        }
        if (!pending && !threadRunning) {
            pending = true;
            return updateSucceeded
                    ? new DrivingWaitState(device, recorder)
                    : new PostUpdateState(device, recorder);
        } else {
            return this;
        }
    }

    public static final class RestartThread extends Thread {

        public final UpgradeTask device;

        public RestartThread(UpgradeTask device) {
            this.device = device;
        }

        @Override
        public final void run() {
            // Restart the EOBR, wait for it to come back up,
            // then restore threshold, transfer state and unit id.

            if (device != null) {
                UpgradeTask device1 = device;

                Logger.debug("FirmwareUpgrade", "***restartEobrDevice");
                EobrReader reader = device1.parent;
                // The restart goes through the service of the EobrReader singleton; with no
                // service the code still waits and tries to reconnect.
                DeviceService service = EobrReader.getInstance().device;
                if (service != null) {
                    service.restart();
                }
                try {
                    // A fixed pause of 15 * 1000 ms gives the device time to go down before
                    // waitForConnection is called; an interrupt is only logged and the code
                    // continues.
                    Thread.sleep(15L * 1000);
                } catch (InterruptedException ex) {
                    ErrorLogger.logError(null, ex);
                }

                boolean upgraded = reader.waitForConnection(10);
                if (!upgraded) {
                    String msg = "Reconnection to ELD failed after firmware APP update.";
                    ErrorLogger.logMessage(msg, false);
                }
                // restarted is set whether or not the reconnection succeeded.
                reader.restarted = true;
                RecordingController recorder = device1.callbacks;
                if (upgraded) {
                    // Restore threshold.
                    float progress = device1.progress;
                    // The threshold captured before the upgrade is written back, and its return
                    // code is checked through EobrReader.checkReturnCode.
                    DeviceService service1 = EobrReader.getInstance().device;
                    if (service1 != null) {
                        EobrReader.checkReturnCode(service1.setThreshold(progress));
                    }

                    EngineStatus status = device1.transferState;
                    int state = status.code;
                    device1.transferState = status;
                    // The EOBR id is restored from the code of the saved transfer state.
                    reader.setEobrId(state);

                    recorder.start();
                    String serial = reader.getDeviceSerial();
                    // The unit id is rewritten only when the saved and current serials are both
                    // non-empty and differ; for example, saved 'A1' with current 'B2' sets the
                    // unit id to 'A1', while matching or empty serials leave it alone.
                    if (!device1.imageName.equals("") && !serial.equals("")
                            && !device1.imageName.equals(serial)) {
                        reader.setUnitId(device1.imageName);
                    }
                    reader.sendHeartbeat();
                    recorder.setEnabled(true);

                    reader.transitionState(EobrReader.ConnectionState.ONLINE, "EOBR Firmware updated.");
                } else { // update failed
                    // On failure the reader is marked DEVICEFAILURE, then moved on to OFFLINE when
                    // it cannot be reconnected; recording is stopped and disabled, and
                    // FailureEvents is reset.
                    reader.transitionState(EobrReader.ConnectionState.DEVICEFAILURE,
                            "EOBR Firmware Update failed.");
                    if (!EobrReader.getInstance().isConnectable()) {
                        reader.transitionState(EobrReader.ConnectionState.OFFLINE,
                                "DownloadFirmwareUpdate: go offline");
                    }
                    recorder.stop();
                    recorder.setEnabled(false);
                    FailureEvents.reset();
                }

                // Report single update attempt results
                Logger.info("FirmwareUpgrade", "Verifying that the update was successful");
                String msg = String.format("Verifying installed version matches the expected '%s'",
                        device1.eldConfig.getVersion());
                ErrorLogger.logMessage(msg, false);

                // The version check below only logs; it never changes updateSucceeded, which
                // depends solely on the reconnection.
                BaseBundle bundle = reader.getDeviceStatus();
                int rc = bundle.getInt(SessionState.getString(R.string.rc));
                if (rc == 0) {
                    String fwVer = bundle
                            .getString(SessionState.getString(R.string.mainfirmwarerevision));
                    String expected = device1.eldConfig.getVersion();
                    msg = String.format("Expected version: %s installed version: %s", expected,
                            fwVer);
                    Logger.info("FirmwareUpgrade", msg);
                    ErrorLogger.logMessage(msg, false);
                    // A prefix match lets extra text after the version pass, for example an
                    // installed '1.2.3 build' matches an expected '1.2.3'.
                    if (!fwVer.startsWith(expected)) {
                        msg = String.format(
                                "Firmware update version in EOBR '%s' does not match expected version '%s'",
                                fwVer, expected);
                        Logger.info("FirmwareUpgrade", msg);
                        ErrorLogger.logMessage(msg, false);
                    } else {
                        msg = String.format("Firmware successfully updated in EOBR to '%s' ",
                                fwVer);
                        Logger.info("FirmwareUpgrade", msg);
                        ErrorLogger.logMessage(msg, false);
                    }
                } else {
                    msg = String.format("Failure reading firmware version rc: '%s'", rc);
                    Logger.info("FirmwareUpgrade", msg);
                    ErrorLogger.logMessage(msg, false);
                }

                // Written before threadRunning is cleared, so a poll that sees the thread finished
                // also sees this result.
                updateSucceeded = upgraded;
            }
            // Cleared even when the device is null, so the state can always be left;
            // updateSucceeded then keeps its earlier value.
            threadRunning = false;
        }
    }
}
