package eld;

import org.joda.time.DateTime;

/** When the time accumulation of the device history last ran up to (see HistoryAccumulator). */
public final class ClockState {

    public DateTime lastUpdate;

    public ClockState(DateTime lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
