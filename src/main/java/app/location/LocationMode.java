package app.location;

/**
 * Location Modes
 * Either One Time Location or Interval location
 */
public enum LocationMode {
    /**
     * Declaration order fixes the ordinals: ONE_TIME_LOCATION is 0.
     */
    ONE_TIME_LOCATION, INTERVAL_LOCATION
}
