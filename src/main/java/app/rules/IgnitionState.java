/*
 * Ignition and motion states. ALL keeps one values() array so callers don't copy it on every call.
 */
package app.rules;

public enum IgnitionState {
    IGNITIONOFF,
    IGNITIONON,
    IGNITIONSTOPPED,
    IGNITIONMOVING,
    IGNITIONDRIVEOFF,
    IGNITIONDRIVEON,
    IGNITIONHALTED;
    public static final IgnitionState[] ALL = values();
}
