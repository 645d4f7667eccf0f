package app.rules;

/** The kind of a record. */
public final class RecordKind extends CodedValue {
    public RecordKind(int code) {
        super(code);
    }
}
