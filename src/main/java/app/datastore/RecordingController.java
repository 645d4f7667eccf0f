/*
 * Starts and stops a recorder, sets its enabled flag and integer log mode, and returns its
 * DutyContext segments.
 */
package app.datastore;

import app.eventlog.DutyContext;

import java.util.ArrayList;

public interface RecordingController {
    ArrayList<DutyContext> getSegments();

    boolean isRunning();

    void setEnabled(boolean enabled);

    void setLogMode(int mode);

    void start();

    void stop();
}
