package app.firmware2;

import java.util.Timer;
import java.util.TimerTask;

import app.eld.UpgradeTask;
import app.datastore.RecordingController;

/**
 * Abstract superclass of a state for the firmware state machine which manages firmware upgrades for
 * EOBR and APP.
 */
public abstract class FirmwareState implements FirmwareStep {

    public final UpgradeTask device;
    public final RecordingController recorder;

    public Timer timer;
    public ExpiryTask timerTask;

    public FirmwareState(UpgradeTask device, RecordingController recorder) {
        this.device = device;
        this.recorder = recorder;
    }

    /** Timer task to mark the expiry of a timed interval. */
    public final class ExpiryTask extends TimerTask {

        public volatile boolean expired;

        public ExpiryTask() {
            this.expired = false;
        }

        @Override
        public final void run() {
            expired = true;
        }
    }
}
