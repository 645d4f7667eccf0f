package app.rules;

/**
 * ELD malfunctions by their code: P power, E engine synchronization, T timing, L positioning,
 * R data recording, S data transfer, O other; NONE has no code.
 */
public enum ComplianceType {
    NONE("", "None", false),
    POWER_COMPLIANCE("P", "Power compliance", true),
    ENGINE_SYNCHRONIZATION_COMPLIANCE("E", "Engine synchronization compliance", true),
    TIMING_COMPLIANCE("T", "Timing compliance", false),
    POSITIONING_COMPLIANCE("L", "Positioning compliance", false),
    DATA_RECORDING_COMPLIANCE("R", "Data recording compliance", false),
    DATA_TRANSFER_COMPLIANCE("S", "Data transfer compliance", false),
    OTHER_COMPLIANCE("O", "Other ELD detected malfunction", false);

    public final String code;
    public final String description;
    /** Malfunctions the ELD device itself reports. */
    public final boolean eobrDependent;
    /** A driver's comment is required when the malfunction is set or cleared by hand. */
    public final boolean requiresComment;
    /** The code ELD events of this malfunction carry as their diagnostic code. */
    public final String diagnosticCode;

    ComplianceType(String code, String description, boolean eobrDependent) {
        this.code = code;
        this.description = description;
        this.eobrDependent = eobrDependent;
        this.requiresComment = !eobrDependent;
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
}
