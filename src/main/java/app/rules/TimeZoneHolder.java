package app.rules;

import java.util.TimeZone;

/**
 * A home terminal time zone, by its web-service name and code: 0 none ("Null"), 1 Atlantic,
 * 2 Eastern, 3 Central, 4 Mountain, 5 Pacific, 6 Alaskan, 7 Hawaiian, 8 Arizona (US Mountain,
 * no DST), 9 Newfoundland, 10 Canada Central (Saskatchewan, no DST).
 */
public final class TimeZoneHolder extends CodedValue {
    private static final String[] NAMES = {"Null", "AtlanticStandardTime", "EasternStandardTime",
            "CentralStandardTime", "MountainStandardTime", "PacificStandardTime", "AlaskanStandardTime",
            "HawaiianStandardTime", "USMountainStandardTime", "NewfoundlandStandardTime",
            "CanadaCentralStandardTime"};
    private static final String[] IDS = {"UTC", "America/Halifax", "America/New_York", "America/Chicago",
            "America/Denver", "America/Los_Angeles", "America/Anchorage", "Pacific/Honolulu", "America/Phoenix",
            "America/St_Johns", "America/Regina"};

    public TimeZoneHolder(int code) {
        super(code);
    }

    public String getName() {
        return value >= 0 && value < NAMES.length ? NAMES[value] : String.valueOf(value);
    }

    /** The zone id; codes without a zone give UTC. */
    public String getTimeZoneId() {
        return value > 0 && value < IDS.length ? IDS[value] : IDS[0];
    }

    public String getId() {
        return getTimeZoneId();
    }

    /** The home terminal zone's name, as logged. */
    public String getHomeTerminal() {
        return getName();
    }

    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(getTimeZoneId());
    }

    /** By web-service name; null when none matches. */
    public static TimeZoneHolder fromName(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name)) {
                return new TimeZoneHolder(i);
            }
        }
        return null;
    }

    /** The zone's long name in the default locale, such as "Eastern Standard Time". */
    public String getDisplayName() {
        return getTimeZone().getDisplayName();
    }
}
