package app.rules;

/** The event code type; 8 when unset. */
public final class EventCodeType extends CodedValue {
    public EventCodeType(int code) {
        super(code);
    }
}
