package events;

/** ELD event record status. */
public enum EventStatus {
    Active(1),
    InactiveChanged(2),
    InactiveChangeRequested(3),
    InactiveChangeRejected(4);

    /** The code stored in the database and sent to the web service (same as value). */
    public final int code;
    public final int value;
    public final String label;

    EventStatus(int code) {
        this.code = code;
        this.value = code;
        this.label = name();
    }

    public final int getValue() {
        return value;
    }

    /** Null for null or an unknown code. */
    public static EventStatus fromValue(Integer code) {
        if (code != null) {
            for (EventStatus v : values()) {
                if (v.code == code) {
                    return v;
                }
            }
        }
        return null;
    }

    public static EventStatus fromCode(Integer code) {
        return fromValue(code);
    }

    public static EventStatus fromLabel(String label) {
        for (EventStatus v : values()) {
            if (v.label.equals(label)) {
                return v;
            }
        }
        return null;
    }
}
