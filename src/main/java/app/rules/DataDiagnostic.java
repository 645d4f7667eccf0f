package app.rules;

/**
 * ELD data diagnostic events by their code: 1 power, 2 engine synchronization, 3 missing required
 * data elements, 4 data transfer, 5 unidentified driving records, 6 other. typeCode is the number
 * of the code.
 */
public enum DataDiagnostic {
    NONE("", 0, true),
    POWER("1", 1, true),
    ENGINE_SYNCHRONIZATION("2", 2, true),
    MISSING_REQUIRED_DATA_ELEMENTS("3", 3, false),
    DATA_TRANSFER("4", 4, false),
    UNIDENTIFIED_DRIVING_RECORDS("5", 5, false),
    OTHER("6", 6, false);

    public final String code;
    public final int typeCode;
    public final boolean eobrDependent;

    DataDiagnostic(String code, int typeCode, boolean eobrDependent) {
        this.code = code;
        this.typeCode = typeCode;
        this.eobrDependent = eobrDependent;
    }

    /** Null for null or an unknown code. */
    public static DataDiagnostic fromCode(String code) {
        if (code != null) {
            for (DataDiagnostic d : values()) {
                if (d != NONE && d.code.equalsIgnoreCase(code)) {
                    return d;
                }
            }
        }
        return null;
    }

    /** The ELD event that last set or cleared this status (the constant is shared, so the last one wins). */
    public com.milafen.kmbapi.proxydata.ProxyBase relatedEvent;
}
