package app.rules;

/** The company's duty status policy code. */
public final class StatusPolicy extends CodedValue {
    public StatusPolicy(int code) {
        super(code);
    }
}
