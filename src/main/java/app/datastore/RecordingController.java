package app.datastore;

import app.eventlog.DutyContext;

import java.util.ArrayList;

/**
 * Start, stop and mode control for a recorder that exposes DutyContext segments.
 */
public interface RecordingController {
    ArrayList<DutyContext> getSegments();

    boolean isRunning();

    void setEnabled(boolean z);

    void setLogMode(int i);

    void start();

    void stop();
}
