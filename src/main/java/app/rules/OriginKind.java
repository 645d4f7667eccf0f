package app.rules;

/** The origin code of a record. */
public final class OriginKind extends CodedValue {
    public OriginKind(int code) {
        super(code);
    }
}
