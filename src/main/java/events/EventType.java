package events;

/** ELD event types 1 to 7, then the Canadian types 8 (off-duty deferral), 9 (additional hours), 10 (cycle change) and 11 (operating zone). */
public enum EventType {
    DutyStatusChange(1),
    IntermediateLog(2),
    ChangeInDriversIndication(3),
    Certification(4),
    LoginLogout(5),
    EnginePowerUpPowerDown(6),
    Malfunction_DataDiagnosticDetection(7),
    CanadianDeferral(8),
    CanadianAdditionalHours(9),
    CanadianCycleChange(10),
    CanadianOperatingZone(11);

    /** The code stored in the database and sent to the web service (same as value). */
    public final int code;
    public final int value;
    public final String label;
    /** Labels of the types by code - 1 (the filter spinner's entries). */
    public static final int ARRAYID = com.milafen.kmbapi.R.array.eventtype_array;

    EventType(int code) {
        this.code = code;
        this.value = code;
        this.label = name();
    }

    public final int getValue() {
        return value;
    }

    /** Null for null or an unknown code. */
    public static EventType fromValue(Integer code) {
        if (code != null) {
            for (EventType v : values()) {
                if (v.code == code) {
                    return v;
                }
            }
        }
        return null;
    }

    public static EventType fromCode(Integer code) {
        return fromValue(code);
    }

    public static EventType fromLabel(String label) {
        for (EventType v : values()) {
            if (v.label.equals(label)) {
                return v;
            }
        }
        return null;
    }
}
