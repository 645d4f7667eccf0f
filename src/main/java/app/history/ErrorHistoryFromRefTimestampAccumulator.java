package app.history;

import app.eld.EobrReader;

import eld.ErrorTimeTracker;

/** The device and tracker the error-time pass of HistoryReadThread reads from the reference timestamp with. */
public class ErrorHistoryFromRefTimestampAccumulator {

    public final EobrReader eobrReader;

    public final ErrorTimeTracker errorTimeTracker = new ErrorTimeTracker();

    public ErrorHistoryFromRefTimestampAccumulator(EobrReader eobrReader) {
        this.eobrReader = eobrReader;
    }
}
