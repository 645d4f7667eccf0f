package rules;

import app.rules.CodedValue;

/** The vehicle data bus type of an ELD configuration. */
public final class DatabusType extends CodedValue {
    public DatabusType(int code) {
        super(code);
    }
}
