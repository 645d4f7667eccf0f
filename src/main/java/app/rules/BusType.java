package app.rules;

/** The vehicle data bus type code. */
public final class BusType extends CodedValue {
    public BusType(int code) {
        super(code);
    }
}
