package app.eventlog;

/**
 * Mutable holder starting at zero.
 */
public final class Counter {
    public int count;
}
