package app.rules;

/** The special driving provisions a driver may be under, by the code stored with a provision. */
public enum DutyType {
    HYRAIL(1, "Hyrail"),
    NONREGULATED(2, "Non-Regulated"),
    YARDMOVE(3, "Yard Move"),
    PERSONALCONVEYANCE(4, "Personal Conveyance"),
    SUBMISSIONTEST(5, "Submission Test");

    public final int code;
    public final int value;
    public final String displayName;
    public final String description;

    DutyType(int code, String displayName) {
        this.code = code;
        this.value = code;
        this.displayName = displayName;
        this.description = displayName;
    }
}
