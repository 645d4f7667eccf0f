package eld;

import app.eld.DutyPeriodTracker;
import app.eventlog.DutyEvent;
import app.state.SessionState;

import logging.Logger;

/**
 * Gives device error records read from history to the session's engine-sync and positioning
 * error trackers, so error time from before the connection counts too.
 */
public final class ErrorTimeTracker {

    public int recordCount;

    public void addRecord(DutyEvent record) {
        recordCount++;
        SessionState state = SessionState.getInstance();
        track(state.engineSyncErrorAccumulator, record);
        track(state.positionErrorAccumulator, record);
    }

    /** Logs what the history added; the trackers keep their open segments. */
    public void finish() {
        Logger.debug("ErrorTimeTracker", String.format("%d error records read from history", recordCount));
    }

    private static void track(DutyPeriodTracker tracker, DutyEvent record) {
        if (tracker != null) {
            tracker.recordEvent(record);
        }
    }
}
