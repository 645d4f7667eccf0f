package app.history;

import app.eld.EobrReader;

import eld.ClockState;

import org.joda.time.DateTime;

/**
 * The event replay of EventHistoryAccumulator run from the day of the last accumulation; the
 * clock state remembers when that was.
 */
public class HistoryAccumulator extends EventHistoryAccumulator {

    public final ClockState clockState = new ClockState(new DateTime());

    public HistoryAccumulator(EobrReader eobrReader) {
        super(eobrReader);
    }

    @Override
    public Long accumulate(Long from, Long to) {
        Long start = super.accumulate(from, to);
        clockState.lastUpdate = new DateTime();
        return start;
    }
}
