/*
 * Each constant pairs a stored diagnostic code with its number, a flag, and the string resources
 * and English name a ValueProvider shows. fromCode turns a stored code back into a constant.
 * relatedEvent is mutable state held on the shared constant, so every user of a constant sees the
 * same event.
 */
package app.rules;

/**
 * ELD data diagnostic events by their code: 1 power, 2 engine synchronization, 3 missing required
 * data elements, 4 data transfer, 5 unidentified driving records, 6 other. typeCode is the number
 * of the code.
 */
public enum DataDiagnostic implements ValueProvider {
    /**
     * NONE has the empty code and typeCode 0; fromCode skips it, so an empty code gives null, not
     * NONE.
     */
    NONE("", 0, true),
    POWER("1", 1, true),
    ENGINE_SYNCHRONIZATION("2", 2, true),
    /**
     * Only NONE, POWER and ENGINE_SYNCHRONIZATION set eobrDependent; the four from here on leave
     * it false.
     */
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
                // The first non-NONE constant whose code matches, ignoring case, wins; for example
                // "3" gives MISSING_REQUIRED_DATA_ELEMENTS, while "7" or "" fall through to null.
                if (d != NONE && d.code.equalsIgnoreCase(code)) {
                    return d;
                }
            }
        }
        return null;
    }

    /** The ELD event that last set or cleared this status (the constant is shared, so the last one wins). */
    public com.milafen.kmbapi.proxydata.ProxyBase relatedEvent;

    @Override
    public int getArrayId() {
        // No string-array backs these constants; getLabel and getDescriptionResId give one string
        // resource each instead.
        return 0;
    }

    /** The string resource of the name. */
    @Override
    public int getLabel() {
        switch (this) {
            case NONE: return com.milafen.kmbapi.R.string.diagnostic_none;
            case POWER: return com.milafen.kmbapi.R.string.diagnostic_power;
            case ENGINE_SYNCHRONIZATION: return com.milafen.kmbapi.R.string.diagnostic_engine_synchronization;
            case MISSING_REQUIRED_DATA_ELEMENTS: return com.milafen.kmbapi.R.string.diagnostic_missing_required_data_elements;
            case DATA_TRANSFER: return com.milafen.kmbapi.R.string.diagnostic_data_transfer;
            case UNIDENTIFIED_DRIVING_RECORDS: return com.milafen.kmbapi.R.string.diagnostic_unidentified_driving_records;
            case OTHER: return com.milafen.kmbapi.R.string.diagnostic_other;
            // Every constant has its own case above, so this default 0 (no resource) is never
            // returned.
            default: return 0;
        }
    }

    @Override
    public String getDisplayName() {
        // The English names are literal strings rather than resources, and NONE reaches the
        // default "None".
        switch (this) {
            case POWER: return "Power data diagnostic";
            case ENGINE_SYNCHRONIZATION: return "Engine synchronization data diagnostic";
            case MISSING_REQUIRED_DATA_ELEMENTS: return "Missing required data elements data diagnostic";
            case DATA_TRANSFER: return "Data transfer data diagnostic";
            case UNIDENTIFIED_DRIVING_RECORDS: return "Unidentified driving records data diagnostic";
            case OTHER: return "Other ELD identified diagnostic event";
            default: return "None";
        }
    }

    @Override
    public int getDescriptionResId() {
        switch (this) {
            case NONE: return com.milafen.kmbapi.R.string.diagnostic_none_desc;
            case POWER: return com.milafen.kmbapi.R.string.diagnostic_power_desc;
            case ENGINE_SYNCHRONIZATION: return com.milafen.kmbapi.R.string.diagnostic_engine_synchronization_desc;
            case MISSING_REQUIRED_DATA_ELEMENTS: return com.milafen.kmbapi.R.string.diagnostic_missing_required_data_elements_desc;
            case DATA_TRANSFER: return com.milafen.kmbapi.R.string.diagnostic_data_transfer_desc;
            case UNIDENTIFIED_DRIVING_RECORDS: return com.milafen.kmbapi.R.string.diagnostic_unidentified_driving_records_desc;
            case OTHER: return com.milafen.kmbapi.R.string.diagnostic_other_desc;
            // As in getLabel, each constant has a case, so this 0 is never returned.
            default: return 0;
        }
    }
}
