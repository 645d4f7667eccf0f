package app.rules;

/** The kind of a failure on a log. */
public final class FailureType extends CodedValue {
    public FailureType(int code) {
        super(code);
    }
}
