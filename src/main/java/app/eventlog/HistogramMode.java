/*
 * Two histogram modes: by drive period or by time steps.
 */
package app.eventlog;

public enum HistogramMode
{
    DRIVEPERIOD,
    TIMESTEPS
}
