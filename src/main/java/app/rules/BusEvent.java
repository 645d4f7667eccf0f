package app.rules;

import com.milafen.kmbapi.R;

/**
 * A duty status: 1 off duty, 2 sleeper berth, 3 driving, 4 on duty (not driving), 5 off duty at
 * a well site; 0 none. NAMES_ARRAY lists their labels by code (the same as getDisplayName).
 */
public final class BusEvent extends CodedValue {
    public static final int NAMES_ARRAY = R.array.dutystatus_array;
    private static final String[] NAMES = {"None", "Off Duty", "Sleeper", "Driving", "On Duty", "Off Duty Well Site"};

    public BusEvent(int code) {
        super(code);
    }

    @Override
    public int getArrayId() {
        return NAMES_ARRAY;
    }

    public boolean isOffDuty() {
        return value == 1 || value == 5;
    }

    public boolean isDriving() {
        return value == 3;
    }

    public boolean isOnDuty() {
        return value == 3 || value == 4;
    }

    /** A duty status that goes on the log (any but none). */
    public boolean isReportable() {
        return value != 0;
    }

    public String getDisplayName() {
        return value >= 0 && value < NAMES.length ? NAMES[value] : String.valueOf(value);
    }

    /** By label (as shown in the duty status lists); null when none matches. */
    public static BusEvent fromName(String name) {
        for (int i = 1; i < NAMES.length; i++) {
            // "OnDuty" and "On Duty" name the same status
            if (NAMES[i].replace(" ", "").equalsIgnoreCase(name.replace(" ", ""))) {
                return new BusEvent(i);
            }
        }
        return null;
    }

    public boolean isSleeper() {
        return value == 2;
    }

    /** A status that counts toward the exempt (short-haul) duty limit: driving or on duty. */
    public boolean isExemptDuty() {
        return isOnDuty();
    }
}
