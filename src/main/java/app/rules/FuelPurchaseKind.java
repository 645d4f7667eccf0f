package app.rules;

/** The kind of a fuel purchase. */
public final class FuelPurchaseKind extends CodedValue {
    public FuelPurchaseKind(int code) {
        super(code);
    }
}
