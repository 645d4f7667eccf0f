package app.rules;

/** The hold type code; -1 when unset. */
public final class HoldType extends CodedValue {
    public HoldType(int code) {
        super(code);
    }
}
