package app.rules;

/** The driver's cargo type: 1 passenger, 2 property. */
public final class DriverType extends CodedValue {
    public DriverType(int code) {
        super(code);
    }
}
