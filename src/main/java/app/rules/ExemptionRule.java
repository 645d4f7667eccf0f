package app.rules;

/** The exemption rule code of an employee rule. */
public final class ExemptionRule extends CodedValue {
    public ExemptionRule(int code) {
        super(code);
    }
}
