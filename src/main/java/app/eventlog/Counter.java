package app.eventlog;

/**
 * Mutable holder starting at zero.
 */
public final class Counter {
    /**
     * Device record id; -1 asks the device for the newest record.
     */
    public int id;

    public int count;
}
