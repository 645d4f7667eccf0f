package app.rules;

/** The unit of a fuel purchase amount. */
public final class FuelUnit extends CodedValue {
    public FuelUnit(int code) {
        super(code);
    }
}
