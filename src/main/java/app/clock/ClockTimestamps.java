package app.clock;

/**
 * The device's five read markers as ClockStateHolder seeds them (ms): status history (base),
 * events (start), trips (last), malfunctions (check) and diagnostics (sync).
 */
public final class ClockTimestamps {
    public long baseMillis;
    public long startMillis;
    public long lastMillis;
    public long checkMillis;
    public long syncMillis;
}
