/*
 * Names where the time keeper's reference time came from. toString gives display labels, with
 * TimeSourceMobileDevice taking the default label; name() still returns the constant name.
 */
package app.timesync;

public interface TimeKeeper {
    public enum TimeSource {
        TimeSourceServer,
        TimeSourceEobrGps,
        TimeSourceEobr,
        TimeSourceMobileDevice;

        @Override
        public final String toString() {
            switch (this) {
                case TimeSourceServer:
                    return "Server";
                case TimeSourceEobrGps:
                    return "ELD GPS";
                case TimeSourceEobr:
                    return "ELD";
                default:
                    return "Mobile Device";
            }
        }
    }

}
