package app.rules;

/** The exempt log type of a log: 0 none, 1 short haul, 2 exempt, 3 alternate Canadian rules. */
public final class ExemptLogType extends CodedValue {
    public ExemptLogType(int code) {
        super(code);
    }

    public boolean isExempt() {
        return value == 2;
    }

    /** Exempt logs need no certification. */
    public boolean isEligible() {
        return isExempt();
    }
}
