package recording;

import app.datastore.RecordingController;
import app.eventlog.DutyContext;

import java.util.ArrayList;

/** The recorder of a session without the ELD service: nothing runs, so there is nothing to read or steer. */
public final class NoOpRecordingController implements RecordingController {

    @Override
    public ArrayList<DutyContext> getSegments() {
        return new ArrayList<>();
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void setLogMode(int mode) {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
