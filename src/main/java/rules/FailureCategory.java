package rules;

import app.rules.CodedValue;

/** The category of a failure report. */
public final class FailureCategory extends CodedValue {
    public FailureCategory(int code) {
        super(code);
    }
}
