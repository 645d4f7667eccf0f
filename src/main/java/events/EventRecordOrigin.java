package events;

/** ELD event record origin. */
public enum EventRecordOrigin {
    AutomaticallyRecorded(1),
    EditedEnteredByDriver(2),
    EditRequestedByAuthenticatedUser(3),
    AssumedFromUnidentifiedDriverProfile(4);

    /** The code stored in the database and sent to the web service (same as value). */
    public final int code;
    public final int value;
    public final String label;

    EventRecordOrigin(int code) {
        this.code = code;
        this.value = code;
        this.label = name();
    }

    public final int getValue() {
        return value;
    }

    /** Null for null or an unknown code. */
    public static EventRecordOrigin fromValue(Integer code) {
        if (code != null) {
            for (EventRecordOrigin v : values()) {
                if (v.code == code) {
                    return v;
                }
            }
        }
        return null;
    }

    public static EventRecordOrigin fromCode(Integer code) {
        return fromValue(code);
    }

    public static EventRecordOrigin fromLabel(String label) {
        for (EventRecordOrigin v : values()) {
            if (v.label.equals(label)) {
                return v;
            }
        }
        return null;
    }
}
