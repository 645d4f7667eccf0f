package app.rules;

/** A duty status code. */
public final class DutyCodeValue extends CodedValue {
    public DutyCodeValue(int code) {
        super(code);
    }
}
