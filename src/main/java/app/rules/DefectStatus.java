package app.rules;

/** The resolution of an inspection defect; the code is the ordinal (VALUES[code]). */
public enum DefectStatus {
    NOTRESOLVED, RESOLVED, PENDING;

    public static final DefectStatus[] VALUES = values();
    public static final DefectStatus[] byCode = VALUES;

    public final int value = ordinal();
    public final int code = ordinal();
}
