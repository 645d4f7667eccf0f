package app.rules;

/**
 * ELD malfunctions by their code: P power, E engine synchronization, T timing, L positioning,
 * R data recording, S data transfer, O other; NONE has no code.
 */
public enum ComplianceType implements ValueProvider {
    NONE("", "None", false, false),
    POWER_COMPLIANCE("P", "Power compliance", true, true),
    ENGINE_SYNCHRONIZATION_COMPLIANCE("E", "Engine synchronization compliance", true, true),
    TIMING_COMPLIANCE("T", "Timing compliance", false, true),
    POSITIONING_COMPLIANCE("L", "Positioning compliance", false, false),
    DATA_RECORDING_COMPLIANCE("R", "Data recording compliance", false, false),
    DATA_TRANSFER_COMPLIANCE("S", "Data transfer compliance", false, false),
    OTHER_COMPLIANCE("O", "Other ELD detected malfunction", false, false);

    public final String code;
    /** The code again: ELEMC.saveStatusChangeType1/2 write it as the events' diagnostic code (getComplianceStatusKeys reads it back by code). */
    public final String description;
    public final String displayName;
    /** Malfunctions the ELD device itself reports. */
    public final boolean eobrDependent;
    /**
     * Malfunctions bound to the ELD unit (timing, power, engine synchronization): ELEMC.getComplianceStatusKeys
     * counts their events per ELD serial (without one, only timing), isChangeActiveForLog matches them by the
     * unit id in the event's comment; the others (positioning, data recording, data transfer) count as "[none]".
     */
    public final boolean requiresComment;
    /** The code ELD events of this malfunction carry as their diagnostic code. */
    public final String diagnosticCode;

    ComplianceType(String code, String description, boolean eobrDependent, boolean requiresComment) {
        this.code = code;
        this.description = code;
        this.displayName = description;
        this.eobrDependent = eobrDependent;
        this.requiresComment = requiresComment;
        this.diagnosticCode = code;
    }

    /** Null for null or an unknown code. */
    public static ComplianceType fromCode(String code) {
        if (code != null) {
            for (ComplianceType t : values()) {
                if (t != NONE && t.code.equalsIgnoreCase(code)) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The ELD event that last set or cleared this status (the constant is shared, so the last one wins). */
    public com.milafen.kmbapi.proxydata.ProxyBase relatedEvent;

    /** The number of the malfunction (its position in the list; NONE is 0). */
    public final int typeCode = ordinal();

    @Override
    public int getArrayId() {
        return 0;
    }

    /** The string resource of the name. */
    @Override
    public int getLabel() {
        switch (this) {
            case NONE: return com.milafen.kmbapi.R.string.malfunction_none;
            case POWER_COMPLIANCE: return com.milafen.kmbapi.R.string.malfunction_power_compliance;
            case ENGINE_SYNCHRONIZATION_COMPLIANCE: return com.milafen.kmbapi.R.string.malfunction_engine_synchronization_compliance;
            case TIMING_COMPLIANCE: return com.milafen.kmbapi.R.string.malfunction_timing_compliance;
            case POSITIONING_COMPLIANCE: return com.milafen.kmbapi.R.string.malfunction_positioning_compliance;
            case DATA_RECORDING_COMPLIANCE: return com.milafen.kmbapi.R.string.malfunction_data_recording_compliance;
            case DATA_TRANSFER_COMPLIANCE: return com.milafen.kmbapi.R.string.malfunction_data_transfer_compliance;
            case OTHER_COMPLIANCE: return com.milafen.kmbapi.R.string.malfunction_other_compliance;
            default: return 0;
        }
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int getDescriptionResId() {
        switch (this) {
            case NONE: return com.milafen.kmbapi.R.string.malfunction_none_desc;
            case POWER_COMPLIANCE: return com.milafen.kmbapi.R.string.malfunction_power_compliance_desc;
            case ENGINE_SYNCHRONIZATION_COMPLIANCE: return com.milafen.kmbapi.R.string.malfunction_engine_synchronization_compliance_desc;
            case TIMING_COMPLIANCE: return com.milafen.kmbapi.R.string.malfunction_timing_compliance_desc;
            case POSITIONING_COMPLIANCE: return com.milafen.kmbapi.R.string.malfunction_positioning_compliance_desc;
            case DATA_RECORDING_COMPLIANCE: return com.milafen.kmbapi.R.string.malfunction_data_recording_compliance_desc;
            case DATA_TRANSFER_COMPLIANCE: return com.milafen.kmbapi.R.string.malfunction_data_transfer_compliance_desc;
            case OTHER_COMPLIANCE: return com.milafen.kmbapi.R.string.malfunction_other_compliance_desc;
            default: return 0;
        }
    }
}
