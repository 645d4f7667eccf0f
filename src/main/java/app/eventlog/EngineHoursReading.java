/*
 * Holds an engine hours value in float and double precision.
 */
package app.eventlog;

public final class EngineHoursReading {
    public float amount;
    public double precise;
}
